package com.my.banana.common;

/**
 * App-wide settings. API_HOST is where every backend call goes: the system property
 * "banana.api.host" points it elsewhere (the tests and the start command point it at the backend
 * stand-in on this machine); the production host is only its default.
 */
public interface Constants {
    String API_HOST = System.getProperty("banana.api.host", "https://api.tts-service.example");
    /** The exports' folder on the storage card, under the default dir. */
    String DEFAULT_FILE_PATH = "0_VoiceStudio/banana";
}
