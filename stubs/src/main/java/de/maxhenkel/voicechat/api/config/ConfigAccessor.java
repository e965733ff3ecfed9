// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.config.ConfigAccessor`: read access to the server voice config.
package de.maxhenkel.voicechat.api.config;

public interface ConfigAccessor {
    double getDouble(String key, double defaultValue);
}
