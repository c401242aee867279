/*
 * Runs the in-game map screen: a single shared instance, reached through getInstance, is
 * activated, then updated and painted each frame. update ages and drops dying characters, sorts
 * the shared players list, moves the camera, advances effects and teleport entities, and every
 * 1000 frames releases one set of sprite caches. paint draws the background, then makes three
 * y-ordered passes that merge characters with the layer-4 map objects, with the other map layers
 * and effect groups drawn between them. The static fields hold the current player, the focused
 * target and the character list for the whole program, and the static helpers send effects into
 * the TeleportGroup lists. resetGame calls unloadMap first and only then clears the player.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.MainMenu;
import app.dialog.SettingsScreen;
import app.dialog.Widget;
import game.effect.BattleEffect;
import game.effect.FloatingText;
import game.effect.SkillEffect;
import game.effect.SpellEffect;
import game.effect.SpellEffect2;
import game.effect.TeleportEntity;
import game.effect.TeleportGroup;
import game.entity.ActorState;
import game.entity.BuffTimer;
import game.entity.CommandMenu;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;
import game.entity.Projectile;
import game.entity.QuestMonster;
import game.entity.SpriteCache;
import app.game.GameManager;
import app.data.GameData;
import app.mapitem.AnimatedMapItem;
import app.mapitem.MapObject;
import app.mapitem.SceneBackground;
import app.protocol2.CommandDispatcher;
import app.protocol2.CommandSender;
import app.packet.Account;
import app.skill.Skill;
import app.ui.HudOverlay;
import app.ui.JarManager;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Graphics;
import app.util.ImageData;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;

/**
 * All state here except the cursors, the stake table and the command widgets is static, so every
 * caller shares one player, one focus target and one character list with the instance from
 * getInstance.
 */
public class GameScreen extends GameScreen2 {
   /**
    * Scratch slot overwritten by each pass in updateObjects, paintObjects and paint; it holds
    * nothing between calls.
    */
   public static MapObject currentItem;
   /**
    * Counted down once per update; when it reaches zero it turns CommandDispatcher.queueMessages
    * off.
    */
   public static int shakeTimer;
   public static GameCharacter currentActor;
   /**
    * Target of the command actions 5 to 8 and 10; change it only through setFocus so that the
    * player's attack state and the buff timers stay in step.
    */
   public static GameCharacter focusActor;
   public static Player player;
   /**
    * Used with cameraOffsetY only when followPlayer is false, to place the camera at mapX -
    * cameraOffsetX, mapY - cameraOffsetY.
    */
   public static int cameraOffsetX;
   public static int cameraOffsetY;
   public static int mapX;
   public static int mapY;
   public static int mapWidth;
   public static long lastTime;
   public static boolean followPlayer = false;
   public static boolean initialized = false;
   /**
    * Characters on the current map; update sorts it each frame, and paint's merge passes read it
    * in that order.
    */
   public static ObjectList players = new ObjectList("GameScr Vecplayers");
   public static ObjectList nearObjects = new ObjectList("GameScr vecNear");
   /**
    * Recomputed on every paint by applyShake and applied as a translation before the camera
    * offset.
    */
   public static int shakeX = 0;
   public static int shakeY = 0;
   public static GameHud dialogs = new GameHud();
   public static ImageData tempList = new ImageData();
   /**
    * Sentinel at posY 10000 that each paint pass compares against once layer 4 has no more
    * objects.
    */
   public static MapObject nearestItem = new MapObject();
   /**
    * Merge cursors shared by the three paint passes and reset at the start of each one.
    */
   int actorIndex;
   int itemIndex;
   /**
    * Stake amounts; buildSetMenu and onPointerDrag case 5 both look them up by array index, so
    * reordering them changes what a stored index means.
    */
   short[] pointThresholds = new short[]{100, 1000, 30000};
   /**
    * Sentinel at posY 10000 that each paint pass compares against once the players list is used
    * up.
    */
   GameCharacter placeholderActor = new GameCharacter();
   int[] tileIds = new int[]{19, 27, 24, 27, 7, 21};
   public Widget commandCancel;
   public Widget commandRetry;
   public Widget commandExit;
   public Widget commandSelect;
   public Widget commandAccept;
   public Widget commandBuy;
   public Widget commandSkip;
   public Widget commandInfo;

   /**
    * Creates the screen on first use and keeps it in GameManager.gameCache, so later calls return
    * the same object.
    */
   public static GameScreen getInstance() {
      if (GameManager.gameCache == null) {
         GameManager.gameCache = new GameScreen();
      }

      return GameManager.gameCache;
   }

   public GameScreen() {
      // The second argument is the action number handed to onPointerDrag. For example, commandSelect
      // (9) opens the stake menu.
      this.commandCancel = new Widget(Strings.cancel, 1, this);
      this.commandRetry = new Widget(Strings.retry, 3, this);
      this.commandExit = new Widget(Strings.exit, 4, this);
      this.commandSelect = new Widget(Strings.select, 9, this);
      this.commandAccept = new Widget(Strings.accept, 6, this);
      this.commandBuy = new Widget(Strings.buy, 7, this);
      this.commandSkip = new Widget(Strings.skip, 8, this);
      this.commandInfo = new Widget(Strings.info, 10, this);
   }

   /**
    * Clears the three panels before super.activate, and updateMenu then puts the main button back
    * in non-touch mode. The camera is placed so that the player sits at the screen centre. A
    * player of level 5 or more with loginType 0 is shown the account-registration hint.
    */
   public void activate() {
      this.leftPanel = null;
      this.bottomPanel = null;
      this.rightPanel = null;
      super.activate();
      SettingsScreen.updateAnimation();
      this.updateMenu();
      followPlayer = true;
      this.onInit();
      GameManager.resetAllInput();
      setFocus((GameCharacter)null);
      if (player != null) {
         camera.setPosition(player.posX - GameManager.halfWidth, player.posY - GameManager.halfHeight);
      }
      if (player != null && player.level >= 5 && LoginScreen.loginType == 0) {
         GameManager.touchEffects.show(Strings.registerAccountHint, player, false);
      }

   }

   public void onInit() {
   }

   public void updateMenu() {
      if (!GameManager.touchMode) {
         this.leftPanel = GameHud.btnMain;
      }

   }

   /**
    * Offers one entry per stake the player's gold covers. For example, 5000 gold offers 100 and
    * 1000. Each entry carries its index, which onPointerDrag case 5 uses to look the stake up again.
    */
   public void buildSetMenu() {
      ObjectList items = new ObjectList("setMenupvp");
      int count = this.pointThresholds.length;

      for(int i = 0; i < count; ++i) {
         short threshold = this.pointThresholds[i];
         // Only stakes the gold covers get an entry: 500 gold offers just 100, and 30000 gold
         // offers all three.
         if(Player.gold >= threshold) {
            Widget item = new Widget(String.valueOf(threshold), 5, i, this);
            item.configureSprite(HudOverlay.iconFrame, 1, 0, 1, 0, 0, true);
            items.addElement(item);
         }
      }

      // An empty list means even the smallest stake is too much, so a message replaces the menu.
      if(items.size() > 0) {
         GameManager.menuScreen.openMenu(items, 2, Strings.select, true);
      } else {
         GameManager.touchEffects.show(Strings.notEnoughGold, player, false);
      }

   }

   /**
    * Action numbers come from the widgets built in the constructor and from buildSetMenu; index
    * matters only in case 5. Each case that needs a target does nothing when focusActor is null.
    * super.onPointerDrag runs after every action, including unknown ones.
    */
   public void onPointerDrag(int action, int index) {
      switch(action) {
      case 1:
         MainMenu.getInstance().togglePause();
         break;
      case 2:
         this.prevScreen.nextScreen.activate();
         break;
      case 3:
         // Retry reopens the login handler and logs in again only when a username is already
         // filled in.
         GameManager.uiHandler.activate();
         if(GameManager.uiHandler.usernameField.getText().length() > 0) {
            Log.debug("---Login  4");
            GameManager.uiHandler.doLogin(false, GameManager.uiHandler.usernameField.getText(), GameManager.uiHandler.passwordField.getText());
         }
         break;
      case 4:
         // The lost-connection and time-out dialogs offer Exit before a character is in play too.
         if(player != null) {
            player.resetData();
         }
         // Exit clears the stored account data after resetting the player, then returns to the
         // login handler.
         Account.getInstance().clear();
         GameManager.uiHandler.activate();
         break;
      case 5:
         if(focusActor != null) {
            // index is the stake's position in pointThresholds, so index 1 sends a stake of 1000.
            CommandSender.getInstance().sendRequestPvp(focusActor.id, this.pointThresholds[index]);
         }
         break;
      case 6:
         if(focusActor != null) {
            CommandSender.getInstance().sendClanCommand((byte)0, "", focusActor.id, (byte)0);
         }
         break;
      case 7:
         if(focusActor != null) {
            CommandSender.getInstance().sendRequestInfo(focusActor.id);
         }
         break;
      case 8:
         if(focusActor != null) {
            CommandSender.getInstance().sendChatSellOpenShop(focusActor.id);
            GameManager.addLog("GameScr commandPointer 8");
            GameManager.showMessage(Strings.pleaseWait, false);
         }
         break;
      case 9:
         this.buildSetMenu();
         break;
      case 10:
         // Needs guild info on the target, since the command sends the guild's typeId rather than
         // the character id.
         if(focusActor != null && focusActor.guildInfo != null) {
            CommandSender.getInstance().sendClanCommand((byte)26, "", focusActor.guildInfo.typeId, (byte)0);
         }
      }

      super.onPointerDrag(action, index);
   }

   /**
    * Updates visible objects on every map layer, layer by layer and in list order.
    */
   public void updateObjects() {
      for(int layer = 0; layer < GameData.layers.length; ++layer) {
         for(int i = 0; i < GameData.layers[layer].size(); ++i) {
            currentItem = (MapObject)GameData.layers[layer].elementAt(i);
            if (currentItem.isVisible()) {
               currentItem.update();
            }
         }
      }

   }

   /**
    * Paints the visible objects of one layer; paint calls it for layers 0 to 3, and layer 4 is
    * drawn by the merge passes instead.
    */
   public void paintObjects(Graphics g, int layer) {
      for(int i = 0; i < GameData.layers[layer].size(); ++i) {
         currentItem = (MapObject)GameData.layers[layer].elementAt(i);
         if (currentItem.isVisible()) {
            currentItem.paint(g);
         }
      }

   }

   /**
    * Values from 1 to 100 shake both axes and count down one per frame, so 30 gives 30 frames.
    * Values above 100 shake only vertically: 105 counts down through 101, and at 101 the counter
    * is set to 0 and then decremented to -1, ending the shake after 5 frames. The translate runs
    * even when both offsets are zero.
    */
   public void applyShake(Graphics g) {
      shakeX = 0;
      shakeY = 0;
      if (GameManager.bounds.shake > 0) {
         if (GameManager.bounds.shake > 100) {
            shakeY = MathUtil.randomInt(3);
            if (GameManager.bounds.shake == 101) {
               GameManager.bounds.shake = 0;
            }
         } else {
            shakeY = MathUtil.randomInt(3);
            shakeX = MathUtil.randomInRange(0, 2);
         }

         --GameManager.bounds.shake;
      }

      g.translate(shakeX, shakeY);
   }

   /**
    * The main player is always drawn; other characters are hidden only when the player has
    * filterCharacters on and their groupId differs from JarManager.sfxId.
    */
   private boolean canDraw(GameCharacter character) {
      return character.isMainPlayer || player == null || !player.filterCharacters || character.groupId == JarManager.sfxId;
   }

   public void paint(Graphics g) {
      try {
         g.setColor(-14671840);
         g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
         // Shake is translated before the camera, so the two offsets add up on g for the rest of
         // the frame.
         this.applyShake(g);
         g.translate(-camera.x, -camera.y);
         if (!GameManager.bounds.hideBackground()) {
            SceneBackground.paintSceneBack(g);
         }

         // Layer 1 of the overlay group lies behind every character; its layer 0 is drawn after
         // them.
         TeleportGroup.overlayGroup.renderLayer(g, (byte)1);

         GameCharacter actor;
         // Characters and layer-4 objects are merged by their y position.
         try {
            // Each step takes the map object when the actor's posY is at least the object's posY +
            // depthOffset, and the actor otherwise. With depthOffset 20, an actor at 200 and an
            // object at 150 give 200 >= 170, so the object comes first. This pass draws only
            // drawFirst actors; objects are stepped over but not painted.
            this.actorIndex = 0;
            this.itemIndex = 0;
            this.placeholderActor.posY = 10000;
            nearestItem.posY = 10000;

            while (this.actorIndex < players.size() || this.itemIndex < GameData.layers[4].size()) {
               currentActor = this.placeholderActor;
               currentItem = nearestItem;
               if (this.actorIndex < players.size()) {
                  currentActor = (GameCharacter)players.elementAt(this.actorIndex);
               }

               if (this.itemIndex < GameData.layers[4].size()) {
                  currentItem = (MapObject)GameData.layers[4].elementAt(this.itemIndex);
               }

               if (currentItem != null && currentActor.posY >= currentItem.posY + GameData.depthOffset) {
                  currentItem.isVisible();
                  ++this.itemIndex;
               } else {
                  actor = currentActor;
                  if (actor.drawFirst && this.canDraw(actor)) {
                     actor.paintShadow(g);
                     actor.paint(g);
                     actor.paintEffects(g);
                  }

                  ++this.actorIndex;
                  if (currentItem == null) {
                     ++this.itemIndex;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.error("----------Loi gameScr paint doi tuong");
         }

         // Map layers 0 to 3 and the bounds layer go above the drawFirst characters and below
         // everyone else.
         this.paintObjects(g, 0);
         this.paintObjects(g, 1);
         this.paintObjects(g, 2);
         GameManager.bounds.paintLayer(g, false);
         this.paintObjects(g, 3);
         TeleportGroup.normalGroup.renderAll(g);
         GameManager.bounds.paintOverlay(g);
         if (GameHud.jarManager != null) {
            GameHud.jarManager.draw(g);
         }

         // This pass paints layer-4 objects and the remaining actors in the same y order, so an
         // object lower on the screen covers an actor standing behind it.
         try {
            this.actorIndex = 0;
            this.itemIndex = 0;
            this.placeholderActor.posY = 10000;
            nearestItem.posY = 10000;

            while (this.actorIndex < players.size() || this.itemIndex < GameData.layers[4].size()) {
               currentActor = this.placeholderActor;
               currentItem = nearestItem;
               if (this.actorIndex < players.size()) {
                  currentActor = (GameCharacter)players.elementAt(this.actorIndex);
               }

               if (this.itemIndex < GameData.layers[4].size()) {
                  currentItem = (MapObject)GameData.layers[4].elementAt(this.itemIndex);
               }

               if (currentItem != null && currentActor.posY >= currentItem.posY + GameData.depthOffset) {
                  if (currentItem.isVisible()) {
                     currentItem.paint(g);
                  }

                  ++this.itemIndex;
               } else {
                  actor = currentActor;
                  if (!actor.drawFirst && this.canDraw(actor)) {
                     actor.paintShadow(g);
                     actor.paint(g);
                     actor.paintEffects(g);
                  }

                  ++this.actorIndex;
                  if (currentItem == null) {
                     ++this.itemIndex;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.error("----------Loi gameScr paint doi tuong");
         }

         // Overlay layer 0, the effect groups, projectiles and teleport entities all draw above
         // every character.
         TeleportGroup.overlayGroup.renderLayer(g, (byte)0);
         TeleportGroup.godbirdGroup.renderAll(g);
         TeleportGroup.entityGroup.renderAll(g);
         Projectile.paintAll(g);

         TeleportEntity entity;
         for(int i = 0; i < TeleportEntity.teleports.size(); ++i) {
            entity = (TeleportEntity)TeleportEntity.teleports.elementAt(i);
            entity.render(g);
         }

         // Only the first godbird entity is drawn, and only while the quest monster found by
         // findActor(6, 7) is absent or not visible.
         if (TeleportEntity.teleportsGodbird.size() > 0) {
            QuestMonster monster = (QuestMonster) GameCharacter.findActor(6, (byte) 7);
            boolean showGodbird;
            if (monster != null && monster.visible) {
               showGodbird = false;
            } else {
               showGodbird = true;
            }

            if (showGodbird) {
               entity = (TeleportEntity) TeleportEntity.teleportsGodbird.elementAt(0);
               entity.render(g);
            }
         }

         TeleportGroup.effectGroup.renderAll(g);

         // The speech and info bubbles get their own pass after every effect so that nothing
         // covers them; it walks in the same order but draws nothing for objects.
         try {
            this.actorIndex = 0;
            this.itemIndex = 0;
            this.placeholderActor.posY = 10000;
            nearestItem.posY = 10000;

            while (this.actorIndex < players.size() || this.itemIndex < GameData.layers[4].size()) {
               currentActor = this.placeholderActor;
               currentItem = nearestItem;
               if (this.actorIndex < players.size()) {
                  currentActor = (GameCharacter)players.elementAt(this.actorIndex);
               }

               if (this.itemIndex < GameData.layers[4].size()) {
                  currentItem = (MapObject)GameData.layers[4].elementAt(this.itemIndex);
               }

               if (currentItem != null && currentActor.posY >= currentItem.posY + GameData.depthOffset) {
                  ++this.itemIndex;
               } else {
                  actor = currentActor;
                  if (!actor.drawFirst && this.canDraw(actor)) {
                     if (actor.bubble != null && actor.bubble.lines != null) {
                        actor.bubble.paint(g);
                     }

                     if (actor.infoBubble != null && actor.infoBubble.lines != null) {
                        actor.infoBubble.paint(g);
                     }
                  }

                  ++this.actorIndex;
                  if (currentItem == null) {
                     ++this.itemIndex;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.error("----------Loi gameScr paint doi tuong");
         }

         // super.paint runs last, so the base screen's panels sit above the scene and the HUD.
         QuestMonster.paintEffect(g);
         SceneBackground.paintSceneFront(g);
         dialogs.paint(g);
         super.paint(g);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void update() {
      try {
         // The countdown runs before the loading check, so it keeps advancing while a map loads
         // even though nothing else does.
         if (shakeTimer > 0) {
            --shakeTimer;
            if (shakeTimer == 0) {
               CommandDispatcher.queueMessages = false;
            }
         }

         if (GameManager.bounds.loading) {
            return;
         }

         int counter;
         // A dying character is counted for 5 updates and then marked removed; the next update
         // takes it out of the list. The counter is stepped back after each removal so the element
         // that moves into the freed slot is not skipped.
         for(counter = 0; counter < players.size(); ++counter) {
            GameCharacter character = (GameCharacter)players.elementAt(counter);
            if (character.dying && !character.removed) {
               ++character.deathTicks;
               if (character.deathTicks >= 5) {
                  character.removed = true;
               }
            } else if (character != null && !character.removed) {
               character.update();
               character.updateEffects();
            } else {
               players.removeElement(character);
               --counter;
            }
         }

         // Sorting happens before the label-overlap check and before the next paint, both of which
         // walk the list in this order.
         MathUtil.quickSort(players);
         this.updateCollisions();
         // From here on player must be set: it is dereferenced for the camera, the automatic focus
         // and reloadTab, and a null ends the update in the exception handler.
         if (followPlayer) {
            camera.follow(player.posX - GameManager.halfWidth, player.posY - GameManager.halfHeight);
         } else {
            camera.setPosition(mapX - cameraOffsetX, mapY - cameraOffsetY);
         }

         camera.update();
         GameManager.bounds.update();
         GameManager.touchEffects.reset();
         TeleportGroup.updateGroups();
         // A focused type-1 character is marked on every update, and a disabled one loses focus.
         // With no focus at all, a nearby enemy is picked on each update.
         if (focusActor != null) {
            if (focusActor.type == 1) {
               focusActor.markHit();
            }

            if (focusActor.isDisabled()) {
               setFocus((GameCharacter)null);
            }
         } else {
            setFocus(player.findEnemyNear(2, (byte)-1));
         }

         dialogs.update();

         // Finished teleport entities are dropped while iterating, with the counter stepped back
         // as in the character loop.
         for(counter = 0; counter < TeleportEntity.teleports.size(); ++counter) {
            TeleportEntity entity = (TeleportEntity)TeleportEntity.teleports.elementAt(counter);
            entity.update();
            if (entity.finished) {
               TeleportEntity.teleports.removeElement(entity);
               --counter;
            }
         }

         boolean showGodbird;
         // Unlike paint, this also requires the quest monster to be within the margin tested by
         // isNearPlayer before it holds back the godbird; only the first godbird entity is
         // advanced, and it is dropped once finished.
         if (TeleportEntity.teleportsGodbird.size() > 0) {
            QuestMonster monster = (QuestMonster) GameCharacter.findActor(6, (byte) 7);
            if (monster != null && isNearPlayer(monster.posX - monster.width / 2, monster.posY - monster.height, monster.width, monster.height) && monster.visible) {
               showGodbird = false;
            } else {
               showGodbird = true;
            }

            if (showGodbird) {
               TeleportEntity entity = (TeleportEntity) TeleportEntity.teleportsGodbird.elementAt(0);
               entity.update();
               if (entity.finished) {
                  TeleportEntity.teleportsGodbird.removeElement(entity);
               }
            }
         }

         player.reloadTab();
         // Panels are cleared whenever GameHud.canShowMenu is false and restored by updateMenu as
         // soon as it is true again.
         if (GameHud.canShowMenu()) {
            this.updateMenu();
         } else {
            this.leftPanel = null;
            this.bottomPanel = null;
            this.rightPanel = null;
         }

         Projectile.tickAll();
         this.updateObjects();
         AnimatedMapItem.updateSharedBlink();
         TeleportGroup.flushGroups();
         // The frame counter runs in a 4000-frame cycle with one cache release at each quarter:
         // frame 9000 gives 1000, which is phase 2, and frame 3999 gives phase 1.
         counter = GameManager.frameCounter % 4000;
         if (counter == 3999) {
            setPhase(1, false);
            return;
         }

         if (counter == 1000) {
            setPhase(2, false);
            return;
         }

         if (counter == 2000) {
            setPhase(3, false);
            return;
         }

         if (counter == 3000) {
            setPhase(4, false);
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

   }

   public void handleKeys() {
      super.handleKeys();
      // Player and HUD key handling run only when the game is not paused and the HUD's chat
      // input exists but is not focused. The HUD's own key handling runs every frame regardless.
      if (player != null && !MainMenu.paused && dialogs.dialog != null && !dialogs.dialog.isFocused()) {
         player.handleKeys();
         dialogs.handleKeyPress();
      }

      dialogs.handleKeys();
   }

   public void updatePanels() {
      super.updatePanels();
      dialogs.updatePanelsCall();
   }

   public void onSelect(int key) {
      // A focused chat input sees the key before the base screen does.
      if (dialogs.dialog != null && dialogs.dialog.isFocused()) {
         dialogs.dialog.keyPressed(key);
      }

      super.onSelect(key);
   }

   /**
    * The bounds are inclusive and in world coordinates, so a point exactly on the screen's right
    * or bottom edge counts as in view.
    */
   public static boolean isInView(int x, int y) {
      return x >= camera.x && x <= camera.x + GameManager.screenWidth && y >= camera.y && y <= camera.y + GameManager.screenHeight;
   }

   /**
    * Null is ignored; a character starts its spawn as soon as it joins the list.
    */
   public static void addActor(GameCharacter character) {
      if (character != null) {
         players.addElement(character);
         character.startSpawn();
      }
   }

   public static void removeActor(GameCharacter character) {
      players.removeElement(character);
   }

   // Marks characters whose name labels overlap, every 20 frames.
   public void updateCollisions() {
      // Flags are cleared for all characters first, then every pair of type 0 or 2 characters with
      // visible names is compared. A label's width is its name plus its guild name in font 0, 2,
      // and the wider label of the pair sets the horizontal limit. With widths 40 and 60 and
      // positions 50 apart, 50 < 60 counts as an overlap if the rows are within lineHeight + 5.
      // The main player's flag is never set.
      if (GameManager.frameCounter % 20 == 0) {
         int i;
         for(i = 0; i < players.size(); ++i) {
            ((GameCharacter)players.elementAt(i)).nameRaised = false;
         }

         for(i = 0; i < players.size(); ++i) {
            GameCharacter first = (GameCharacter)players.elementAt(i);
            if (first != null && !first.nameHidden && (first.type == 0 || first.type == 2)) {
               int firstWidth = ContextMenu.fontFor(0, 2).stringWidth(first.name);
               if (first.guildInfo != null) {
                  firstWidth += ContextMenu.fontFor(0, 2).stringWidth(first.guildInfo.name);
               }

               for(int j = i + 1; j < players.size(); ++j) {
                  GameCharacter second = (GameCharacter)players.elementAt(j);
                  if (second != null && !second.nameHidden && (second.type == 0 || second.type == 2)) {
                     int maxWidth = ContextMenu.fontFor(0, 2).stringWidth(second.name);
                     if (second.guildInfo != null) {
                        maxWidth += ContextMenu.fontFor(0, 2).stringWidth(second.guildInfo.name);
                     }

                     if (maxWidth <= firstWidth) {
                        maxWidth = firstWidth;
                     }

                     if (MathUtil.abs(first.posX - second.posX) < maxWidth && MathUtil.abs(first.posY - second.posY) <= GameManager.lineHeight + 5) {
                        if (!first.isMainPlayer) {
                           first.nameRaised = true;
                        }

                        if (!second.isMainPlayer) {
                           second.nameRaised = true;
                        }
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Sets loading so that update stops advancing the world; nothing here clears that flag again.
    * Every character except the player is removed, the summon is told to follow its focus target,
    * the action queue is emptied and the focus and buff timers are cleared.
    */
   public static void unloadMap() {
      GameManager.addLog("GameScr removeLoadMap");
      GameManager.bounds.loading = true;
      Projectile.clearAll();
      GameManager.touchEffects.clear();
      TeleportGroup.removeAllGroups();
      removeActorsOfKind();

      for(int i = 0; i < players.size(); ++i) {
         GameCharacter character = (GameCharacter)players.elementAt(i);
         if (character != player) {
            players.removeElement(character);
            --i;
         }
      }

      if (player != null) {
         if (player.summon != null) {
            player.summon.followFocusTarget();
         }

         player.actionQueue.clear();
      }

      setFocus((GameCharacter)null);
      BuffTimer.instances.removeAllElements();
   }

   /**
    * unloadMap must run before the list is emptied and the player set to null, because it keeps
    * the player and touches its summon and action queue. setFocus comes after player is null, so
    * it does not call setAttacking.
    */
   public void resetGame() {
      dialogs.reset();
      GameManager.touchEffects.dirty = true;
      GameManager.currentDialog = null;
      // Pending requests are dropped; the request menu itself stays, as the HUD and tabs use it.
      CommandMenu.queue.removeAllElements();
      CommandMenu.entries.removeAllElements();
      GameManager.menuScreen.acceptingInput = false;
      unloadMap();
      players.removeAllElements();
      GameHud.setMenusEnabled(true);
      player = null;
      setFocus((GameCharacter)null);
   }

   /**
    * Always returns null, whatever the arguments.
    */
   public static MapObject lookupEffect(String key, String name) {
      return null;
   }

   /**
    * A flying effect is applied only to the character named by its first source point; any other
    * effect is applied to each source point's character. Points whose character is not in list are
    * skipped.
    */
   public static void addActorGroup(SpellEffect2 effect, ObjectList list) {
      if (SpellEffect2.isFlying(effect.counter)) {
         ActorState state = (ActorState)effect.sourcePoints.elementAt(0);
         GameCharacter target = GameCharacter.findInList(state.id, state.type, list);
         if (target != null) {
            target.applyEffect(effect, state.damage, state.hpAfter);
         }
      } else {
         for(int i = 0; i < effect.sourcePoints.size(); ++i) {
            ActorState state = (ActorState)effect.sourcePoints.elementAt(i);
            GameCharacter target = GameCharacter.findInList(state.id, state.type, list);
            if (target != null) {
               target.applyEffect(effect, state.damage, state.hpAfter);
            }
         }
      }

   }

   /**
    * hits falls back to skill.power when it is 0 or less. A projectile type, or an empty target
    * list, gives a single effect with no target; otherwise there is one effect per target entry,
    * and its target is null when findActor finds no character. Only a cast by the main player
    * reaches onSkillCast.
    */
   public static void spawnItem(Skill skill, GameCharacter caster, ObjectList targets) {
      int hits = skill.hits;
      if (hits <= 0) {
         hits = skill.power;
      }

      if (SkillEffect.isProjectileType(skill.linkedId)) {
         addItem(new SkillEffect(-1, skill.linkedId, hits, caster, null, targets, skill.damage, skill.cost, -1));
      } else if (targets.size() <= 0) {
         addItem(new SkillEffect(-1, skill.linkedId, hits, caster, null, targets, skill.damage, skill.cost, -1));
      } else {
         for(int i = 0; i < targets.size(); ++i) {
            ActorState state = (ActorState)targets.elementAt(i);
            GameCharacter target = GameCharacter.findActor(state.id, state.type);
            addItem(new SkillEffect(-1, skill.linkedId, hits, caster, target, targets, skill.damage, skill.cost, -1));
         }
      }

      if (caster == player) {
         player.onSkillCast(skill, targets);
      }

   }

   /**
    * The checks run in order: a flying type is queued in the entity group with its effectId and no
    * targets, ahead of the empty-list and projectile checks. The other branches add effects as in
    * spawnItem but use the given damage, cost and extra. This method never calls onSkillCast.
    */
   public static void spawnItemAt(int effectId, Skill skill, GameCharacter caster, ObjectList targets, int damage, int cost, int extra) {
      int hits = skill.hits;
      if (hits <= 0) {
         hits = skill.power;
      }

      if (SkillEffect.isFlyingType((int) skill.linkedId)) {
         queueItem(new SkillEffect(effectId, skill.linkedId, hits, caster, null, null, damage, cost, extra));
      } else if (targets.size() <= 0) {
         addItem(new SkillEffect(-1, skill.linkedId, hits, caster, null, targets, damage, cost, extra));
      } else if (SkillEffect.isProjectileType(skill.linkedId)) {
         addItem(new SkillEffect(-1, skill.linkedId, hits, caster, null, targets, damage, cost, extra));
      } else {
         for(int i = 0; i < targets.size(); ++i) {
            ActorState state = (ActorState)targets.elementAt(i);
            GameCharacter target = GameCharacter.findActor(state.id, state.type);
            addItem(new SkillEffect(-1, skill.linkedId, hits, caster, target, targets, damage, cost, extra));
         }
      }

   }

   public static void spawnEffect(int id, int x, int y, int arg1, int arg2) {
      addItem(new SpellEffect(id, x, y, arg1, arg2));
   }

   public static void spawnEffectTimed(int id, int x, int y, int arg1, int arg2, int arg3) {
      addItem(new SpellEffect(id, x, y, arg1, arg2, arg3));
   }

   public static void spawnEffectFull(int id, int x, int y, int arg1, int arg2, int arg3, int arg4) {
      addItem(new SpellEffect(id, x, y, arg1, arg2, arg3, arg4));
   }

   public static void spawnActorEffect(int id, int x, int y, int arg1, GameCharacter target, int arg2, int arg3, int arg4) {
      addItem(new SpellEffect(id, x, y, arg1, target, arg2, arg3, arg4));
   }

   public static void spawnLink(int id, GameCharacter source, GameCharacter target, int arg1, int arg2) {
      addItem(new SpellEffect(id, source, target, arg1, arg2));
   }

   public static void spawnAt(int id, GameCharacter target, int arg1, int arg2) {
      addItem(new SpellEffect(id, target, arg1, arg2));
   }

   /**
    * Returns the index of the first effect that is not finished, or the list size when all are
    * finished; an empty list gives 0.
    */
   public static int findFinishedIndex(ObjectList list) {
      int count = list.size();

      for(int i = 0; i < list.size(); ++i) {
         BattleEffect effect = (BattleEffect) list.elementAt(i);
         if (!effect.finished) {
            return i;
         }
      }

      return count;
   }

   public static void addText(String text, int x, int y, byte style) {
      TeleportGroup.addEffect(new FloatingText(text, x, y, style));
   }

   public static void addMessageWithIcon(String text, int x, int y, byte style, SpriteSheet icon, int frame) {
      TeleportGroup.addEffect(new FloatingText(text, x, y, style, icon, frame));
   }

   /**
    * holdTicks chooses the group, so removeItem finds the effect only while holdTicks is still
    * zero or still nonzero, as it was when the effect was added.
    */
   public static void addItem(BattleEffect effect) {
      if (effect.holdTicks == 0) {
         TeleportGroup.addGodbird(effect);
      } else {
         TeleportGroup.addNormal(effect);
      }

   }

   public static void removeItem(BattleEffect effect) {
      if (effect.holdTicks == 0) {
         TeleportGroup.removeGodbird(effect);
      } else {
         TeleportGroup.removeNormal(effect);
      }

   }

   /**
    * Pairs with releaseItem; spawnItemAt sends flying skill effects here instead of through
    * addItem.
    */
   public static void queueItem(BattleEffect effect) {
      TeleportGroup.addEntity(effect);
   }

   public static void releaseItem(BattleEffect effect) {
      TeleportGroup.removeEntity(effect);
   }

   /**
    * Matches type 1 characters only.
    */
   public static GameCharacter findActorByKind(int id) {
      for(int i = 0; i < players.size(); ++i) {
         GameCharacter character = (GameCharacter) players.elementAt(i);
         if (character.type == 1 && character.id == id) {
            return character;
         }
      }

      return null;
   }

   public static GameCharacter findActorOfType(int id, int type) {
      // The player is matched on id and type before the list is scanned.
      if (player != null && id == player.id && type == player.type) {
         return player;
      } else {
         for(int i = 0; i < players.size(); ++i) {
            GameCharacter character = (GameCharacter) players.elementAt(i);
            if (character.type == type && character.id == id) {
               return character;
            }
         }

         return null;
      }
   }

   /**
    * Searches the player's inventory for a matching category and template id; null entries are
    * skipped and a miss returns null.
    */
   public static GameItem2 findTemplate(byte category, short templateId) {
      for(int i = 0; i < Player.inventoryList.size(); ++i) {
         GameItem2 item = (GameItem2) Player.inventoryList.elementAt(i);
         if (item != null && item.type == category && item.id == templateId) {
            return item;
         }
      }

      return null;
   }

   /**
    * The branches are an else-if chain, so phase 0 matches the first test and runs only the phase
    * 1 release. Phase 1 also calls onComplete on every effect in effectGroup, and phase 3 marks
    * them all finished instead. The log is flushed whatever the phase.
    */
   public static void setPhase(int phase, boolean flag) {
      if (phase == 0 || phase == 1) {
         SpriteCache.release(SpriteCache.cacheGroup0, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup4000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup4500, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup5000, 10, false);

         for(int i = 0; i < TeleportGroup.effectGroup.size(); ++i) {
            BattleEffect effect = (BattleEffect) TeleportGroup.effectGroup.elementAt(i);
            effect.onComplete();
         }
      } else if (phase == 0 || phase == 2) {
         SpriteCache.release(SpriteCache.cacheGroup2000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup1000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup8000, 10, false);
      } else if (phase == 0 || phase == 3) {
         SpriteCache.release(SpriteCache.cacheGroup7000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup13000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup3000, 10, false);

         for(int i = 0; i < TeleportGroup.effectGroup.size(); ++i) {
            BattleEffect effect = (BattleEffect) TeleportGroup.effectGroup.elementAt(i);
            effect.finished = true;
         }
      } else if (phase == 0 || phase == 4) {
         SpriteCache.release(SpriteCache.cacheGroupChat, 10, false);
         SpriteCache.release(SpriteCache.cacheGroupSound, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup10000, 10, false);
         SpriteCache.release(SpriteCache.cacheGroup9000, 10, false);
      }

      Log.flush();
   }

   /**
    * Applies spell effects 38 and 39 from the focused character to the player, through
    * addActorGroup over the players list; player must be set.
    */
   public void testEffects() {
      ObjectList targets = new ObjectList("test_eff_spec");
      targets.addElement(new ActorState(player.id, player.type));
      SpellEffect2 first = new SpellEffect2(38, focusActor, null, (short)100, targets, -1, -1);
      SpellEffect2 second = new SpellEffect2(39, focusActor, null, (short)100, targets, -1, -1);
      addActorGroup(first, players);
      addActorGroup(second, players);
   }

   public static boolean isNearPlayer(int x, int y, int width, int height) {
      // A null camera counts as near. Otherwise the view rectangle is widened by width on each
      // side and by height at the top, and by one and a half heights at the bottom: a height of 40
      // allows 60 pixels below the screen.
      return camera == null || x >= camera.x - width && x <= camera.x + GameManager.screenWidth + width && y >= camera.y - height && y <= camera.y + GameManager.screenHeight + height * 3 / 2;
   }

   /**
    * Removes every type-2 character, stepping the index back after each removal so that neighbours
    * are not skipped.
    */
   public static void removeActorsOfKind() {
      for(int i = 0; i < players.size(); ++i) {
         GameCharacter character = (GameCharacter)players.elementAt(i);
         if (character.type == 2) {
            players.removeElement(character);
            --i;
         }
      }

   }

   /**
    * The player's attack stops on every call, even when the same target is set again. A type-1
    * target is marked, any other type goes to GameManager.selectTarget, and clearing the focus
    * clears all buff timers.
    */
   public static void setFocus(GameCharacter target) {
      if (player != null) {
         player.setAttacking(false, 3);
      }

      focusActor = target;
      if (focusActor != null) {
         if (target.type == 1) {
            focusActor.markHit();
         } else {
            GameManager.selectTarget(focusActor);
         }
      } else {
         BuffTimer.clearAll();
      }

   }
}
