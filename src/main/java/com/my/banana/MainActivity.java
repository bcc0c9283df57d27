/*
 * Hosts the home page in one container and lays tool pages over it when "refresh" bus events
 * arrive, staying registered with RxBus from onCreate to onDestroy.
 */
package com.my.banana;

import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.AnchorEvent;
import com.my.banana.ui.fragment.HomeFragment2;
import com.my.banana.ui.fragment.TitlePageFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs only on first creation: after a recreation the fragment manager restores the home
        // fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment2()).commit();
        }
        // Paired with the unregister in onDestroy, so the bus stops delivering events to a
        // destroyed activity.
        RxBus.get().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * "home_index" shows the page of its type in place of the home page (page 0): 2 配音, 3 更多工具.
     * Back returns to the home page.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(AnchorEvent anchorEvent) {
        if (!"home_index".equals(anchorEvent.action)) {
            return;
        }
        // Removes a title page added by an earlier event first, so at most one sits over the home
        // page; with an empty back stack this does nothing.
        getSupportFragmentManager().popBackStackImmediate();
        // Any other type stops after the pop, which leaves the home page showing.
        if (anchorEvent.type == 2 || anchorEvent.type == 3) {
            // Hides the home page instead of replacing it, and the back-stack entry lets back undo
            // both the hide and the add; the second argument is true only for type 3.
            getSupportFragmentManager().beginTransaction()
                    .hide(getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, TitlePageFragment.newInstance(anchorEvent.type == 2 ? "配音" : "更多工具", anchorEvent.type == 3))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
