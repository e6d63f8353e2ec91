// Stand-in for Minecraft's ServerPlayer: prints the chat and action-bar lines it receives.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class ServerPlayer {
    private final UUID uuid;

    public ServerPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[action bar] " + message.getString());
    }
}
