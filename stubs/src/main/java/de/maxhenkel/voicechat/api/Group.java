// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.Group`: a voice group.
package de.maxhenkel.voicechat.api;

public interface Group {
    Type getType();

    enum Type {
        NORMAL, OPEN, ISOLATED
    }
}
