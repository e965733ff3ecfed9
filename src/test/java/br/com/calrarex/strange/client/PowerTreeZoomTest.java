/*
 * Checks that the mouse wheel zooms the selected tab of Palladium's powers screen and that the
 * zoom stays within its bounds, read through the mixin accessor PowerTreeZoomAccess.
 */
package br.com.calrarex.strange.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import br.com.calrarex.strange.GameHarness;
import net.threetag.palladium.client.screen.power.PowersScreen;

class PowerTreeZoomTest {
    @Test
    void theWheelZoomsPalladiumsPowerTreeWithinItsBounds() {
        try (GameHarness game = new GameHarness()) {
            // Two scroll steps, 1 then 3, must leave the zoom at 1.2.
            game.run("power add strangearts:strange", "tick 1", "powers", "scroll 1", "scroll 3");
            // The selected tab is cast to the accessor interface that exposes its zoom.
            PowerTreeZoomAccess tab = (PowerTreeZoomAccess) ((PowersScreen) game.game.client.f_91080_).selectedTab;
            assertEquals(1.2F, tab.calrarex$getZoom(), 1.0E-4F);
            // Twenty notches down must stop at the lower bound of 0.55 rather than continue below
            // it.
            for (int i = 0; i < 20; i++) game.run("scroll -1");
            assertEquals(0.55F, tab.calrarex$getZoom(), 1.0E-4F);
        }
    }
}
