// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.VoicechatPlugin`: a plugin that subscribes to voice events.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(EventRegistration registration) {
    }
}
