/*
 * Client entry point that registers nothing on the client.
 */
package cat.bud.block_replay.code.client;

import net.fabricmc.api.ClientModInitializer;

public class ModMainClient implements ClientModInitializer {
    public void onInitializeClient() {
    }
}
