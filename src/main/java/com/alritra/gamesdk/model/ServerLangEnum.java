package com.alritra.gamesdk.model;

/**
 * The language the game asks the SDK server (e-mails, help desk) to use; getValue is what is sent.
 */
public enum ServerLangEnum {
    CHINESE("zh"),
    ENGLISH("en");

    private final String value;

    ServerLangEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
