/*
 * setUp runs before each test. It keeps one BackendStandIn per JVM, switches it back on, and nulls
 * AnchorCollectionDb's static instance through setStatic. idle, waitFor and nextStarted drive
 * Robolectric's main looper so posted work and started activities become visible. Events records
 * every "refresh" post until close is called.
 */
package com.my.banana;

import android.content.Intent;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.bl.db.AnchorCollectionDb;
import com.my.banana.bl.rxbus.AnchorEvent;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, a fresh database, the main looper and the bus. */
public final class TestApp {
    /**
     * Static, so every test in the same JVM shares one server; it is started once and never
     * stopped here.
     */
    public static BackendStandIn backend;

    public static void setUp() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        // Reset on each setUp because a test may switch it off, as the cloud verification test
        // does.
        backend.setAvailable(true);
        setStatic(AnchorCollectionDb.class, "instance", null);
    }

    /**
     * The field has to be declared by type itself, since getDeclaredField doesn't search
     * superclasses; setAccessible reaches private fields.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; sleeping lets worker threads run, and idle then
        // runs what they posted to the main thread.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the loop, so a condition met during the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    public static Intent nextStarted() {
        // Idles first so startActivity calls still queued on the main looper are recorded. Each
        // call consumes one recorded intent and returns null when none is left.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Collects what is posted on the "refresh" tag. */
    public static class Events {
        /**
         * Filled on the main thread, in posting order.
         */
        public final List<AnchorEvent> events = new ArrayList<>();

        /**
         * Registers at construction; close must be called, or the instance keeps collecting posts
         * from later tests.
         */
        public Events() {
            RxBus.get().register(this);
        }

        @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
        public void onRefresh(AnchorEvent event) {
            events.add(event);
        }

        public List<String> actions() {
            // Idles first so deliveries still queued on the main thread are counted.
            idle();
            List<String> actions = new ArrayList<>();
            for (AnchorEvent event : events) {
                // Type 0 is left out: action "data" with type 0 gives "data", and with type 3 it
                // gives "data:3".
                actions.add(event.action + (event.type != 0 ? ":" + event.type : ""));
            }
            return actions;
        }

        public void close() {
            RxBus.get().unregister(this);
        }
    }
}
