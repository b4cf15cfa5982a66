package com.belnemex.game.sdk.order;

/**
 * Order got from the server: order id and extension.
 */
public class ZTOrder {

    /**
     * No constructor arguments or setters; nothing in this class assigns either field.
     */
    private String order;
    private String extension;

    public String getOrder() {
        return order;
    }

    public String getExtension() {
        return extension;
    }
}
