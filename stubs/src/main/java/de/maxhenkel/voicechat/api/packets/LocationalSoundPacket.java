// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.packets.LocationalSoundPacket`: audio heard from a position within a distance.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

import de.maxhenkel.voicechat.api.Position;

public interface LocationalSoundPacket {
    UUID getSender();

    byte[] getOpusEncodedData();

    Position getPosition();

    float getDistance();

    /** The same audio from another position. */
    LocationalSoundPacket toLocationalSoundPacket(Position position);

    interface Builder {
        Builder position(Position position);

        Builder distance(float distance);

        LocationalSoundPacket build();
    }
}
