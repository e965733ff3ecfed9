/*
 * Rewrites a power's JSON definition in place, adding, converting and re-decorating nodes inside
 * its "abilities" object. apply returns at once when that object is absent. Otherwise it runs
 * OwnedPowerAdditions, then the gun-immunity mirroring for every power, then builders chosen by
 * power id, then the icon pass, and finally PackTranslations on the whole power. The builders
 * share small helpers that build nodes and append conditions, and they read the current abilities
 * object to find a free column and bar slot, so each placement depends on what was added before
 * it. Most builders skip when their first added key already exists, so running apply again adds
 * nothing twice.
 */
package br.com.calrarex.strange.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class PowerPackExtensions {
   private PowerPackExtensions() {
   }

   public static void apply(String id, JsonObject power) {
      if (!power.has("abilities")) {
         return;
      }

      JsonObject abilities = power.getAsJsonObject("abilities");
      // Runs before the steps below, so any nodes it adds to the same object are also scanned by
      // bulletGuards and counted by freeX and nextSlot.
      OwnedPowerAdditions.apply(id, abilities);
      // Applies to every power, whatever its id.
      bulletGuards(abilities);
      // Matches any power in the fsang namespace that has the spider-sense purchase node, not only
      // one hero.
      if (id.startsWith("fsang:") && abilities.has("spiderman_spider_sense_purchase")) {
         spiderSense(id, abilities);
      }

      if (id.equals("fsang:luck_mutation")) {
         luck(abilities);
      }

      if (id.equals("fsang:spiderman_miles")) {
         miles(abilities);
      }

      if (id.equals("wakanda:black_panther")) {
         panther(abilities);
      }

      if (id.equals("fsang:gambit")) {
         gambit(abilities);
      }

      if (id.equals("fsang:daredevil")) {
         daredevil(abilities);
      }

      if (id.equals("gabeupheroes:werewolf")) {
         werewolf(abilities);
      }

      if (id.equals("infinity:time_stone")) {
         replaceProjectileStop(abilities);
      }

      refreshAddonIcons(abilities);
      // Receives the whole power rather than just abilities, after every ability edit above is
      // finished.
      PackTranslations.apply(power);
   }

   private static void refreshAddonIcons(JsonObject abilities) {
      // Runs after all per-power additions so that nodes created above also get their icon; only
      // keys starting with "calrarex_" are touched.
      for (Map.Entry<String, JsonElement> entry : abilities.entrySet()) {
         // Entries whose value is not an object are skipped.
         if (entry.getKey().startsWith("calrarex_") && entry.getValue().isJsonObject()) {
            // Strips the nine-character "calrarex_" prefix, so "calrarex_venom_wheel_0" is matched as
            // "venom_wheel_0".
            String key = entry.getKey().substring(9);
            String icon = null;
            JsonObject node = entry.getValue().getAsJsonObject();
            // An icon derived from the action comes first: a "panther_" or "luck_" action is used
            // as is, so "panther_pounce" gives panther_pounce.png. A Venom action with a positive
            // PackVenomCosts cost gets a "miles_" prefix, so "venom_punch" gives
            // miles_venom_punch.png. This replaces the icon the builders set for these nodes.
            if (node.has("action")) {
               String action = node.get("action").getAsString();
               if (action.startsWith("panther_") || action.startsWith("luck_")) {
                  icon = action;
               } else if (PackVenomCosts.cost(action) > 0) {
                  icon = "miles_" + action;
               }
            }

            // Key-based names override the action-derived one, so "calrarex_luck_dodge_2" gets
            // luck_dodge_2.png.
            if (key.startsWith("luck_dodge_")) {
               icon = "luck_dodge_" + key.substring("luck_dodge_".length());
            } else if (key.equals("venom_wheel_0")) {
               icon = "miles_combat";
            } else if (key.equals("venom_wheel_1")) {
               icon = "miles_evolved";
            } else if (key.startsWith("venom_mastery_")) {
               icon = "miles_mastery_" + key.substring("venom_mastery_".length());
            } else if (key.equals("sense_toggle")) {
               icon = "utility_sense";
            } else if (key.startsWith("gambit_ricochet")) {
               icon = "utility_ricochet";
            } else if (key.equals("wolf_vigor")) {
               icon = "utility_wolf";
            } else if (key.equals("daredevil_hearing")) {
               icon = "utility_hearing";
            }

            // Nodes that match no rule keep their existing icon.
            if (icon != null) {
               node.addProperty("icon", "strangearts:textures/icons/heroes/" + icon + ".png");
            }
         }
      }
   }

   // Mirrors TaCZ gun immunities as Point Blank variants so both gun mods are covered.
   private static void bulletGuards(JsonObject abilities) {
      // Iterates over a snapshot of the keys because new calrarex_pointblank_ entries are added to
      // this same object during the loop.
      for (String key : new ArrayList<>(abilities.keySet())) {
         // Non-object values are ignored.
         if (abilities.get(key).isJsonObject()) {
            JsonObject a = abilities.getAsJsonObject(key);
            // An object without a "type" is treated as a container and searched recursively. Any
            // clone then goes into that nested object, keyed by the nested key.
            if (!a.has("type")) {
               bulletGuards(a);
            } else {
               // Only damage immunities that list damage sources are mirrored.
               if (a.get("type").getAsString().equals("palladium:damage_immunity") && a.has("damage_sources")) {
                  String extension = "calrarex_pointblank_" + key;
                  // The test is a substring match on the serialized damage_sources. The has-check
                  // stops a second run from adding the clone again.
                  if ((a.get("damage_sources").toString().contains(":tacz_guns")) && !abilities.has(extension)) {
                     // The copy is deep, so editing the clone leaves the original TaCZ immunity
                     // untouched.
                     JsonObject clone = a.deepCopy();
                     // The clone becomes a dummy with no damage sources and keeps the remaining
                     // fields, such as conditions.
                     clone.addProperty("type", "palladium:dummy");
                     clone.remove("damage_sources");
                     // Nested conditions that required the tacz mod now require pointblank.
                     replaceModCondition(clone);
                     abilities.add(extension, clone);
                  }
               }
            }
         }
      }
   }

   /**
    * Walks arrays and objects depth first. Primitives pass through unchanged.
    */
   private static void replaceModCondition(JsonElement element) {
      if (element.isJsonArray()) {
         element.getAsJsonArray().forEach(PowerPackExtensions::replaceModCondition);
      }

      if (element.isJsonObject()) {
         JsonObject o = element.getAsJsonObject();
         // Only a mod_loaded condition whose mod_id is exactly "tacz" is rewritten. Other mod ids
         // and other condition types are left alone.
         if (o.has("type") && o.get("type").getAsString().equals("palladium:mod_loaded") && o.has("mod_id") && o.get("mod_id").getAsString()
                  .equals("tacz")) {
            o.addProperty("mod_id", "pointblank");
         }

         // Still descends into every value after a rewrite, so conditions nested inside wrappers
         // such as "not" are reached.
         o.entrySet().forEach(e -> replaceModCondition(e.getValue()));
      }
   }

   private static void replaceProjectileStop(JsonObject abilities) {
      // Does nothing when the power has no projectile_stop node.
      if (abilities.has("projectile_stop")) {
         JsonObject node = abilities.getAsJsonObject("projectile_stop");
         node.addProperty("type", "strangearts:pack_action");
         node.addProperty("action", "projectile_field");
         // The command lists are dropped, so the node runs only the pack action "projectile_field"
         // in place of its former commands.
         node.remove("commands");
         node.remove("first_tick_commands");
         node.remove("last_tick_commands");
         node.addProperty("description", "Suspende proj\u00e9teis e tiros Point Blank num raio de 2,5 blocos. Eles continuam quando liberados.");
      }
   }

   private static void spiderSense(String id, JsonObject a) {
      // Serves as the marker that this power was already extended.
      if (!a.has("calrarex_sense_toggle")) {
         JsonObject purchase = a.getAsJsonObject("spiderman_spider_sense_purchase");
         // This slot of -1 hides the node from the ability bar. Its column is the first one to the
         // right of all existing nodes.
         JsonObject toggle = node(
            "palladium:command",
            "Sentido Aranha: ativar/desativar",
            "Clique e compre por 0 n\u00edveis para alternar. N\u00e3o remove seu desbloqueio do Sentido Aranha.",
            purchase.has("icon") ? purchase.get("icon").getAsString() : "minecraft:spider_eye",
            freeX(a),
            -2,
            -1
         );
         toggle.addProperty("persistent_data", false);
         JsonArray commands = new JsonArray();

         // Flips the off tag, then relocks the toggle so it can be bought again.
         for (String command : new String[]{
            "tag @s remove calrarex_sense_was_off",
            "execute if entity @s[tag=calrarex_sense_off] run tag @s add calrarex_sense_was_off",
            "execute if entity @s[tag=calrarex_sense_was_off] run tag @s remove calrarex_sense_off",
            "execute unless entity @s[tag=calrarex_sense_was_off] run tag @s add calrarex_sense_off",
            "tag @s remove calrarex_sense_was_off",
            "ability lock @s " + id + " calrarex_sense_toggle"
         }) {
            // Tracing the commands: with calrarex_sense_off present, was_off is set and off is
            // removed. Without it, was_off stays unset and off is added. Either way, was_off is
            // cleared at the end.
            commands.add(command);
         }

         toggle.add("first_tick_commands", commands);
         toggle.add("commands", new JsonArray());
         toggle.add("last_tick_commands", new JsonArray());
         // The toggle is usable only after the original purchase is unlocked, and it costs 0
         // levels.
         unlock(toggle, "spiderman_spider_sense_purchase", 0);

         // Iterates over a copy of the keys. Every key containing spider_sense, sense_timer or
         // sense_sfx2 gets a "not has calrarex_sense_off" enabling condition, except keys ending
         // in "purchase" or "sfx3".
         for (String key : new ArrayList<>(a.keySet())) {
            if ((key.contains("spider_sense") || key.contains("sense_timer") || key.contains("sense_sfx2"))
               && !key.endsWith("purchase")
               && !key.endsWith("sfx3")) {
               appendCondition(
                  a.getAsJsonObject(key),
                  "enabling",
                  json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_tag\",\"tag\":\"calrarex_sense_off\"}]}")
               );
            }
         }

         a.add("calrarex_sense_toggle", toggle);
      }
   }

   private static void luck(JsonObject a) {
      // x is taken once, before any luck node is added, so the dodge column and the move column
      // two to the right stay fixed.
      if (!a.has("calrarex_luck_dodge_1")) {
         int x = freeX(a);

         // Three dodge tiers form a chain. Tier 1 needs the luck purchase, and each later tier
         // needs the one before it, at costs of 10, 20 and 30 levels. They sit at y -1, 0 and 1
         // and are hidden from the bar.
         for (int i = 1; i <= 3; i++) {
            JsonObject n = node(
               "palladium:dummy",
               "Desvio de sorte " + i,
               (i == 3 ? 33 : 10 + i * 5) + "% de chance de evitar ataques diretos e tiros. Intervalo de 1 segundo entre desvios. N\u00e3o evita queda, vazio ou /kill.",
               "fsang:textures/icon/gui/powers/luck_mutation.png",
               x,
               i - 2,
               -1
            );
            unlock(n, i == 1 ? "luck_mutation_toggle_ability_purchase" : "calrarex_luck_dodge_" + (i - 1), i * 10);
            appendCondition(
               n,
               "enabling",
               json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_effect\",\"effect\":\"fsang:genetic_dampening\"}]}")
            );
            a.add("calrarex_luck_dodge_" + i, n);
         }

         // Each row holds the action, title, description, item icon and cooldown in ticks.
         String[][] moves = new String[][]{
            {"luck_lightning", "Acidente El\u00e9trico", "Um raio atinge o alvo da mira: 16 de dano, sem inc\u00eandio.", "minecraft:lightning_rod", "400"},
            {"luck_anvil", "Bigorna do Azar", "Uma bigorna cai na posi\u00e7\u00e3o do alvo. At\u00e9 20% da vida m\u00e1xima, teto de 20 de dano; nunca finaliza sozinha.", "minecraft:anvil", "600"},
            {"luck_barrel", "Entrega Expressa", "Um barril despenca: 8 de dano, lentid\u00e3o e empurr\u00e3o para afastar o inimigo. \u00c9 poss\u00edvel sair do impacto.", "minecraft:barrel", "360"}
         };
         // The dodge tiers added above have list_index -1, so they do not move the next bar slot.
         int slot = nextSlot(a);

         for (int i = 0; i < moves.length; i++) {
            String[] m = moves[i];
            // The moves go two columns right of the dodges at y -2, 0 and 2, with consecutive bar
            // slots. Each needs only the luck purchase, at costs of 10, 20 and 30 levels.
            JsonObject n = node("strangearts:pack_action", m[1], m[2] + " Alcance: 32 blocos.", m[3], x + 2, i * 2 - 2, slot + i);
            n.addProperty("action", m[0]);
            n.addProperty("cooldown_ticks", Integer.parseInt(m[4]));
            n.addProperty("bar_color", "green");
            unlock(n, "luck_mutation_toggle_ability_purchase", 10 + i * 10);
            action(n);
            a.add("calrarex_" + m[0], n);
         }
      }
   }

   private static void gambit(JsonObject a) {
      if (!a.has("calrarex_gambit_ricochet_toggle")) {
         // Built like the spider-sense toggle, but the tag it flips means "on" rather than "off".
         JsonObject n = node(
            "palladium:command",
            "Ricochete: ativar/desativar",
            "Compre por 0 n\u00edveis para alternar. Cartas carregadas rebatem at\u00e9 7 vezes, em alvos a at\u00e9 5 blocos do \u00faltimo impacto. Cada salto gasta mais uma carta; n\u00e3o repete alvos.",
            "fsang:textures/icon/gui/powers/gambit_throw.png",
            freeX(a),
            -2,
            -1
         );
         n.addProperty("persistent_data", false);
         JsonArray commands = new JsonArray();

         for (String c : new String[]{
            "tag @s remove calrarex_ricochet_was_on",
            "execute if entity @s[tag=calrarex_ricochet_on] run tag @s add calrarex_ricochet_was_on",
            "execute if entity @s[tag=calrarex_ricochet_was_on] run tag @s remove calrarex_ricochet_on",
            "execute unless entity @s[tag=calrarex_ricochet_was_on] run tag @s add calrarex_ricochet_on",
            "tag @s remove calrarex_ricochet_was_on",
            "ability lock @s fsang:gambit calrarex_gambit_ricochet_toggle"
         }) {
            commands.add(c);
         }

         n.add("first_tick_commands", commands);
         n.add("commands", new JsonArray());
         n.add("last_tick_commands", new JsonArray());
         // The toggle needs the charge-throw purchase and costs 0 levels.
         unlock(n, "gambit_charge_throw_purchase", 0);
         a.add("calrarex_gambit_ricochet_toggle", n);
         // Hidden marker node. Its three enabling conditions are the ricochet tag, the
         // charge-throw purchase and the absence of genetic dampening.
         JsonObject active = node("palladium:dummy", "Ricochete ativo", "", "fsang:playing_card", 0, 0, -1);
         active.addProperty("hidden", true);
         appendCondition(active, "enabling", json("{\"type\":\"palladium:has_tag\",\"tag\":\"calrarex_ricochet_on\"}"));
         appendCondition(active, "enabling", json("{\"type\":\"palladium:ability_unlocked\",\"ability\":\"gambit_charge_throw_purchase\",\"power\":\"null\"}"));
         appendCondition(
            active, "enabling", json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_effect\",\"effect\":\"fsang:genetic_dampening\"}]}")
         );
         a.add("calrarex_gambit_ricochet_active", active);

         for (int i = 1; i <= 5; i++) {
            // Checks the keys gambit_throw and gambit_throw2 through gambit_throw5, and skips any
            // that are absent.
            String key = "gambit_throw" + (i == 1 ? "" : String.valueOf(i));
            if (a.has(key)) {
               JsonObject data = a.getAsJsonObject(key).getAsJsonObject("entity_data");
               // Creates the Tags list when entity_data has none, then tags every thrown entity
               // with calrarex_gambit_throw.
               JsonArray tags = data.has("Tags") ? data.getAsJsonArray("Tags") : new JsonArray();
               tags.add("calrarex_gambit_throw");
               data.add("Tags", tags);
            }
         }
      }
   }

   private static void daredevil(JsonObject a) {
      if (!a.has("calrarex_daredevil_hearing")) {
         // An entity_glow node with mode "others" and distance 32, placed at y 0. Genetic
         // dampening blocks it, and it has no unlock condition.
         JsonObject n = node(
            "palladium:entity_glow",
            "Audi\u00e7\u00e3o Agu\u00e7ada",
            "Passiva permanente: percebe presen\u00e7as atrav\u00e9s de obst\u00e1culos em 32 blocos e avisa sobre aproxima\u00e7\u00f5es em 16 blocos. Sem bot\u00e3o para desativar.",
            "fsang:textures/icon/gui/powers/daredevil.png",
            freeX(a),
            0,
            -1
         );
         n.addProperty("mode", "others");
         n.addProperty("color", "#b71c3a");
         n.addProperty("distance", 32);
         appendCondition(n, "enabling", json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_effect\",\"effect\":\"fsang:genetic_dampening\"}]}"));
         a.add("calrarex_daredevil_hearing", n);
      }
   }

   private static void werewolf(JsonObject a) {
      if (!a.has("calrarex_wolf_vigor")) {
         JsonObject stage = a.getAsJsonObject("stage_2_wolf");
         // Without a stage_2_wolf node, nothing is changed or added, so the marker key stays
         // absent.
         if (stage != null) {
            JsonArray conditions = stage.getAsJsonObject("conditions").getAsJsonArray("enabling");

            // Walks backward so that removing an entry does not shift indexes still to be visited.
            for (int i = conditions.size() - 1; i >= 0; i--) {
               if (conditions.get(i).getAsJsonObject().get("type").getAsString().equals("palladium:moon_phase")) {
                  conditions.remove(i);
               }
            }

            // Only the title and description of moon_fever change. Its conditions stay as they
            // were.
            a.getAsJsonObject("moon_fever").addProperty("title", "Febre Noturna");
            a.getAsJsonObject("moon_fever").addProperty("description", "A forma completa desperta em qualquer noite, sem exigir lua cheia. Mant\u00e9m os desbloqueios originais.");
            JsonObject n = node(
               "palladium:dummy",
               "Vigor Licantropo",
               "Durante as formas: Satura\u00e7\u00e3o peri\u00f3dica, Regenera\u00e7\u00e3o I/II, For\u00e7a I/II e Resist\u00eancia I. Buffs tempor\u00e1rios; n\u00e3o alteram a forma humana.",
               "gabeupheroes:textures/icon/moon.png",
               freeX(a),
               0,
               -1
            );
            // The vigor node is enabled while either stage_1_wolf or stage_2_wolf is enabled.
            appendCondition(
               n,
               "enabling",
               json(
                  "{\"type\":\"palladium:or\",\"conditions\":[{\"type\":\"palladium:ability_enabled\",\"ability\":\"stage_1_wolf\",\"power\":\"null\"},{\"type\":\"palladium:ability_enabled\",\"ability\":\"stage_2_wolf\",\"power\":\"null\"}]}"
               )
            );
            a.add("calrarex_wolf_vigor", n);
         }
      }
   }

   private static void miles(JsonObject a) {
      if (!a.has("calrarex_venom_punch")) {
         String[][] moves = new String[][]{
            {"venom_punch", "Venom Punch", "Soco bioel\u00e9trico de contato: 8 de dano e atordoamento.", "160"},
            {"venom_dash", "Venom Dash", "Avan\u00e7o com colis\u00e3o, acertando o primeiro alvo no caminho.", "200"},
            {"venom_smash", "Venom Smash", "Impacto no ch\u00e3o: dano e empurr\u00e3o num raio de 5 blocos.", "280"},
            {"venom_jump", "Venom Jump", "Salto el\u00e9trico que lan\u00e7a os inimigos pr\u00f3ximos para cima.", "240"},
            {"chain_lightning", "Chain Lightning", "Raio que salta entre at\u00e9 4 alvos vis\u00edveis, perdendo for\u00e7a.", "320"},
            {"thunder_burst", "Thunder Burst", "Avan\u00e7o el\u00e9trico at\u00e9 o alvo da mira, com explos\u00e3o no impacto.", "360"},
            {"reverse_flux", "Reverse Flux", "Pulso que atrai inimigos pr\u00f3ximos, preparando combos.", "320"},
            {"galvanize", "Galvanize", "Eletrifica e lan\u00e7a um alvo; a carga salta aos inimigos pr\u00f3ximos.", "360"},
            {"mega_venom", "Mega Venom Blast", "Descarga suprema num raio de 8 blocos. Dano 12; recarga 60 segundos.", "1200"}
         };
         int x = freeX(a);
         int slot = nextSlot(a);

         for (int i = 0; i < moves.length; i++) {
            String[] m = moves[i];
            // The same cost appears in the description and, through refreshAddonIcons, decides the
            // miles_ icon.
            int cost = PackVenomCosts.cost(m[0]);
            JsonObject n = node(
               "strangearts:pack_action",
               m[1],
               m[2] + " Custo: " + cost + " de Venom.",
               "fsang:textures/icon/gui/powers/spiderman_miles_venom" + (i >= 4 ? "_beam" : "") + ".png",
               x + i % 3 * 2,
               -5 + i / 3 * 2,
               -1
            );
            n.addProperty("action", m[0]);
            n.addProperty("cooldown_ticks", Integer.parseInt(m[3]));
            n.addProperty("bar_color", "red");
            // The first four need the venom blast purchase at 15 levels. Move i ≥ 4 needs move i-4
            // at 25 levels, or 40 for mega_venom. For example, thunder_burst (i = 5) needs
            // venom_dash.
            unlock(n, i < 4 ? "spiderman_miles_venom_blast_purchase" : "calrarex_" + moves[i - 4][0], i < 4 ? 15 : i == 8 ? 40 : 25);
            appendCondition(n, "enabling", json("{\"type\":\"palladium:ability_wheel\",\"cooldown\":0}"));
            appendCondition(
               n, "enabling", json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_effect\",\"effect\":\"fsang:genetic_dampening\"}]}")
            );
            a.add("calrarex_" + m[0], n);
         }

         // Wheel 0 holds the first four moves, wheel 1 the remaining five.
         for (int wheel = 0; wheel < 2; wheel++) {
            JsonObject n = node(
               "palladium:ability_wheel",
               wheel == 0 ? "Venom: Combate" : "Venom: Evolu\u00eddo",
               "Segure a tecla, escolha com o mouse ou scroll e confirme com clique esquerdo. Cada golpe mant\u00e9m seu desbloqueio, custo e recarga.",
               "fsang:textures/icon/gui/powers/spiderman_miles_venom" + (wheel == 0 ? "" : "_beam") + ".png",
               x + wheel * 2,
               -7,
               slot + wheel
            );
            n.addProperty("bar_color", "red");
            n.addProperty("hide_locked", false);
            JsonArray choices = new JsonArray();

            // The choices are calrarex_ keys, so they must match the names added in the loop
            // above.
            for (int i = wheel == 0 ? 0 : 4; i < (wheel == 0 ? 4 : 9); i++) {
               choices.add("calrarex_" + moves[i][0]);
            }

            n.add("abilities", choices);
            // Both wheels need only the venom blast purchase, sit at y -7, and take the bar slots
            // slot and slot+1.
            appendCondition(n, "unlocking", json("{\"type\":\"palladium:ability_unlocked\",\"power\":\"null\",\"ability\":\"spiderman_miles_venom_blast_purchase\"}"));
            appendCondition(
               n, "enabling", json("{\"type\":\"palladium:held\",\"cooldown\":0,\"key_type\":\"key_bind\",\"needs_empty_hand\":false}")
            );
            a.add("calrarex_venom_wheel_" + wheel, n);
         }

         // Mastery tiers sit in row 2 at x, x+2 and x+4. Tier 1 needs venom_punch, and each later
         // tier needs the previous one, at costs of 20, 25 and 30 levels.
         for (int i = 1; i <= 3; i++) {
            JsonObject n = node(
               "palladium:dummy",
               "Dom\u00ednio bioel\u00e9trico " + i,
               "Aprimora o dano Venom at\u00e9 +10% e a dura\u00e7\u00e3o do choque. Camuflagem, teias e progress\u00e3o original permanecem dispon\u00edveis.",
               "fsang:textures/icon/gui/powers/spiderman_miles_venom.png",
               x + (i - 1) * 2,
               2,
               -1
            );
            unlock(n, i == 1 ? "calrarex_venom_punch" : "calrarex_venom_mastery_" + (i - 1), 15 + i * 5);
            a.add("calrarex_venom_mastery_" + i, n);
         }
      }
   }

   private static void panther(JsonObject a) {
      if (!a.has("calrarex_panther_pounce")) {
         String[][] moves = new String[][]{
            {"panther_pounce", "Bote da Pantera", "Salto ofensivo at\u00e9 o alvo da mira, com impacto das garras.", "200"},
            {"panther_claws", "Garras de Vibranium", "Golpe de contato; sangramento curto por 3 pulsos.", "160"},
            {"panther_kinetic", "Descarga Cin\u00e9tica", "Libera a carga acumulada ao sofrer dano (at\u00e9 12 de dano numa \u00e1rea de 5 blocos).", "400"},
            {"panther_hunt", "Sentidos do Ca\u00e7ador", "Destaca inimigos vis\u00edveis pr\u00f3ximos por 6 segundos.", "400"}
         };
         int x = freeX(a);
         int slot = nextSlot(a);

         // Moves stack in column x at y 0, 2, 4 and 6, with consecutive bar slots.
         for (int i = 0; i < moves.length; i++) {
            String[] m = moves[i];
            JsonObject n = node(
               "strangearts:pack_action",
               m[1],
               m[2],
               "wakanda:textures/" + (i == 3 ? "gui/powers/black_panther" : "icon/" + (i == 0 ? "jump" : (i == 1 ? "claws" : "resistance"))) + ".png",
               x,
               i * 2,
               slot + i
            );
            n.addProperty("bar_color", "purple");
            n.addProperty("action", m[0]);
            n.addProperty("cooldown_ticks", Integer.parseInt(m[3]));
            // A chain whose first move needs the existing "punch" ability, with costs of 10, 15,
            // 20 and 25 levels.
            unlock(n, i == 0 ? "punch" : "calrarex_" + moves[i - 1][0], 10 + i * 5);
            action(n);
            a.add("calrarex_" + m[0], n);
         }
      }
   }

   /**
    * Makes the node fire on a key bind, and blocks it under genetic dampening.
    */
   private static void action(JsonObject n) {
      appendCondition(n, "enabling", json("{\"type\":\"palladium:action\",\"cooldown\":0,\"key_type\":\"key_bind\",\"needs_empty_hand\":false}"));
      appendCondition(
         n, "enabling", json("{\"type\":\"palladium:not\",\"conditions\":[{\"type\":\"palladium:has_effect\",\"effect\":\"fsang:genetic_dampening\"}]}")
      );
   }

   /**
    * Adds two unlocking conditions: the parent ability unlocked, and a purchase for the given
    * number of experience levels. A cost of 0 makes the purchase free.
    */
   private static void unlock(JsonObject n, String parent, int cost) {
      JsonObject p = new JsonObject();
      p.addProperty("type", "palladium:ability_unlocked");
      p.addProperty("ability", parent);
      p.addProperty("power", "null");
      appendCondition(n, "unlocking", p);
      JsonObject xp = new JsonObject();
      xp.addProperty("type", "palladium:experience_level_buyable");
      xp.addProperty("xp_level", cost);
      appendCondition(n, "unlocking", xp);
   }

   /**
    * Creates the conditions object and the group array on first use. It always appends, so calling
    * it twice adds a duplicate.
    */
   private static void appendCondition(JsonObject n, String group, JsonObject c) {
      if (!n.has("conditions")) {
         n.add("conditions", new JsonObject());
      }

      JsonObject cond = n.getAsJsonObject("conditions");
      if (!cond.has(group)) {
         cond.add(group, new JsonArray());
      }

      cond.getAsJsonArray(group).add(c);
   }

   /**
    * Builds the shared base node with an orange bar color, which callers may overwrite. A negative
    * slot stores list_index -1 and sets hidden_in_bar to true.
    */
   private static JsonObject node(String type, String title, String desc, String icon, int x, int y, int slot) {
      JsonObject n = new JsonObject();
      n.addProperty("type", type);
      n.addProperty("title", title);
      n.addProperty("description", desc);
      n.addProperty("icon", icon);
      n.addProperty("hidden", false);
      n.addProperty("hidden_in_bar", slot < 0);
      n.addProperty("list_index", slot);
      n.addProperty("bar_color", "orange");
      JsonArray pos = new JsonArray();
      pos.add(x);
      pos.add(y);
      n.add("gui_position", pos);
      return n;
   }

   /**
    * Returns the highest list_index plus one, so indexes 0 and 3 give 4. Entries at -1 never raise
    * it, and it returns 0 when no node has an index.
    */
   private static int nextSlot(JsonObject a) {
      int max = -1;

      for (JsonElement e : a.asMap().values()) {
         JsonObject n = e.getAsJsonObject();
         if (n.has("list_index") && n.get("list_index").isJsonPrimitive()) {
            max = Math.max(max, n.get("list_index").getAsInt());
         }
      }

      return max + 1;
   }

   /**
    * Only two-element gui_position arrays count. The largest x, floored at 0, is rounded up and
    * then 2 is added, so a maximum of 3.5 gives 6 and no positions give 2.
    */
   private static int freeX(JsonObject a) {
      double max = 0.0;

      for (JsonElement e : a.asMap().values()) {
         JsonElement p = e.getAsJsonObject().get("gui_position");
         if (p != null && p.isJsonArray() && p.getAsJsonArray().size() == 2) {
            max = Math.max(max, p.getAsJsonArray().get(0).getAsDouble());
         }
      }

      return (int)Math.ceil(max) + 2;
   }

   /**
    * Parses one of this class's literal condition strings into a fresh object, so each call site
    * appends its own instance.
    */
   private static JsonObject json(String value) {
      return JsonParser.parseString(value).getAsJsonObject();
   }
}
