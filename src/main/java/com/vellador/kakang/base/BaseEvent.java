package com.vellador.kakang.base;

/**
 * The events that the screens post to each other through EventBus.
 */
public class BaseEvent {

    /**
     * Shows the day's layer with the image at the url.
     */
    public static class HomeLayerEvent {
        private final String url;

        public HomeLayerEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The day's layer image was tapped.
     */
    public static class HomeLayerCloseGoEvent {
        private final String url;

        public HomeLayerCloseGoEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Selects the tab at the index, 0 to 4.
     */
    public static class PopupCilickToFragmenIndex {
        private final int fragmenIndex;

        public PopupCilickToFragmenIndex(int fragmenIndex) {
            this.fragmenIndex = fragmenIndex;
        }

        public int getFragmenIndex() {
            return fragmenIndex;
        }
    }

    /**
     * LocationConst found another city.
     */
    public static class LocationChangedEvent {
    }
}
