package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.fml.loading.StandInGame;

/**
 * Plays the host: boots the mod as Forge would, with the datapack folders given as arguments (a
 * world's datapacks), then plays one action a line from standard input (see HOST actions in the
 * README) and prints what the game shows the player.
 */
public final class StrangeArtsExample {
    public static void main(String[] args) throws IOException {
        // Blank arguments are dropped, so a stray empty argument never becomes a datapack path.
        List<Path> datapacks = Arrays.stream(args).filter(arg -> !arg.isBlank()).map(Path::of).toList();
        StandInGame game = StandInGame.boot(datapacks, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Each action is echoed before it runs, so the output shows every input next to its
        // result. End of input ends the session and closes the game.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            game.run(line);
        }
        game.close();
    }
}
