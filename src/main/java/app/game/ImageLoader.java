/*
 * Loads the game's shared interface and effect images from resource paths and stores each one, as
 * an Image or a SpriteSheet, in a public static field of the class that draws it. A few loads
 * depend on the device: one sheet is skipped in debug mode or on tablets, and the analog cursor
 * pair is skipped on small screens. After the direct loads it calls ActionButton, the quick menu,
 * the dialog layout, AnimateEffect and AnimatedMapItem so they can set up their own resources in
 * the same pass. The fields are plain assignments, so calling it again replaces the stored images
 * with fresh ones.
 */
package app.game;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.battle.LoginScreen;
import app.battle.SkillPanel;
import app.battle.WorldMap;
import app.data.GameData;
import app.dialog.ContextMenu;
import app.dialog.CursorTracker;
import app.dialog.SpeechBubble;
import app.mapitem.AnimatedMapItem;
import app.ui.ActionButton;
import app.ui.AnimateEffect;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Image;
import game.effect.TeleportEntity;
import game.entity.Creature;
import game.entity.GameCharacter;

import com.team.sttt.GameMidlet;

public class ImageLoader
{
    /**
     * Runs the loads in a fixed order. The delegated calls at the end come after all direct
     * assignments, so anything they read from these fields is already set.
     */
    public static void loadImages()
    {
        // In debug mode or on a tablet this sheet is not loaded, and highlightSprite keeps
        // whatever value it had before.
        if (!GameMidlet.debugMode && !GameManager.isTablet())
        {
            HudOverlay.highlightSprite = new SpriteSheet(Image.createImage("/interface/i_bg_info.png"), 84, 77);
        }
        
        // The analog cursor and target images are loaded only when the screen is not small.
        if (!GameManager.isSmallScreen())
        {
            CursorTracker.cursorImage = Image.createImage("/interface/btn_icon_hd/analog1.png");
            CursorTracker.targetImage = Image.createImage("/interface/btn_icon_hd/analog2.png");
        }
        
        HudOverlay.rightPanelSprite = new SpriteSheet(Image.createImage("/interface/i_noti.png"), 8, 13);
        HudOverlay.leftPanelSprite = new SpriteSheet(Image.createImage("/misc/m_dot.png"), 7, 7);
        HudOverlay.spriteArrowRight = Image.createImage("/interface/i_vs.png");
        HudOverlay.cellSprite = new SpriteSheet(Image.createImage("/interface/i_pve_bar_0.png"), 6, 15);
        HudOverlay.counterSprite = new SpriteSheet(Image.createImage("/interface/i_pve_bar_1.png"), 34, 21);
        HudOverlay.barTrackSprite = new SpriteSheet(Image.createImage("/interface/i_corner.png"), 6, 6);
        HudOverlay.spriteArrowLeft = Image.createImage("/interface/i_corner_main.png");
        HudOverlay.spriteCornerMarker = Image.createImage("/interface/i_corner_bg.png");
        HudOverlay.spriteButtonOff = Image.createImage("/interface/iconnpc_board.png");
        HudOverlay.barFillSprite = new SpriteSheet(Image.createImage("/interface/i_rank.png"), 14, 14);
        HudOverlay.trophySprite = new SpriteSheet(Image.createImage("/interface/i_smallarrow.png"), 5, 6);
        HudOverlay.markerSprite = new SpriteSheet(Image.createImage("/interface/i_auraicon.png"), 12, 12);
        HudOverlay.scrollSprite = new SpriteSheet(Image.createImage("/interface/i_resist.png"), 7, 8);
        HudOverlay.medalSprite = new SpriteSheet(Image.createImage("/interface/i_plus.png"), 10, 10);
        HudOverlay.rowSprite = new SpriteSheet(Image.createImage("/interface/iconnpc.png"), 23, 18);
        HudOverlay.iconSprite = new SpriteSheet(Image.createImage("/interface/i_hoatdongpoint.png"), 19, 17);
        HudOverlay.trackSprite = new SpriteSheet(Image.createImage("/interface/i_skull.png"), 13, 13);
        HudOverlay.targetBarOverlay = new SpriteSheet(Image.createImage("/interface/i_hp_boss_1.png"), 10, 10);
        HudOverlay.bannerSprite = new SpriteSheet(Image.createImage("/interface/i_hp_mon.png"), 60, 7);
        HudOverlay.targetBar = new SpriteSheet(Image.createImage("/interface/i_hp_boss.png"), 10, 10);
        HudOverlay.spriteButtonOn = Image.createImage("/misc/item_bound.png");
        HudOverlay.gaugeSprite = new SpriteSheet(Image.createImage("/misc/star_icon.png"), 9, 9);
        HudOverlay.badgeSprite = new SpriteSheet(Image.createImage("/interface/i_delayskill2.png"), 32, 32);
        HudOverlay.chipSprite = new SpriteSheet(Image.createImage("/interface/i_delayskill3.png"), 24, 24);
        // Not every sheet here belongs to the HUD: Creature, Font, ContextMenu, SkillPanel,
        // TeleportEntity, GameHud and LoginScreen fields are also filled from this list.
        Creature.spriteSheet = new SpriteSheet(Image.createImage("/misc/m_item_drop.png"), 16, 10);
        HudOverlay.tabSprite = new SpriteSheet(Image.createImage("/interface/i_iconpk.png"), 12, 12);
        HudOverlay.flagIcons = new SpriteSheet(Image.createImage("/interface/i_flag.png"), 12, 12);
        HudOverlay.questIcons = new SpriteSheet(Image.createImage("/interface/i_quest.png"), 23, 18);
        Font.nameBackground = Image.createImage("/misc/m_bgname.png");
        ContextMenu.iconSheet = new SpriteSheet(Image.createImage("/interface/i_close_tab.png"), 24, 24);
        SkillPanel.font = Image.createImage("/interface/i_skill_dot.png");
        HudOverlay.iconFrame = new SpriteSheet(Image.createImage("/interface/i_money_tab.png"), 8, 8);
        // The five TeleportEntity images are loaded together, four as sheets and one as a plain
        // image.
        TeleportEntity.flySprite = new SpriteSheet(Image.createImage("/misc/m_thuxaphu_chimthan.png"), 47, 38);
        TeleportEntity.walkSprite = new SpriteSheet(Image.createImage("/misc/m_thuxaphu_tt.png"), 107, 44);
        TeleportEntity.fallSprite = new SpriteSheet(Image.createImage("/misc/m_thuxaphu.png"), 42, 42);
        TeleportEntity.glowSprite = new SpriteSheet(Image.createImage("/misc/m_thuxaphu_truoc.png"), 42, 42);
        TeleportEntity.world = Image.createImage("/misc/m_thuxaphu_gio.png");
        HudOverlay.tabFrameLeft = new SpriteSheet(Image.createImage("/interface/btn_cmd_0.png"), 10, 10);
        HudOverlay.tabFrameRight = new SpriteSheet(Image.createImage("/interface/btn_cmd_1.png"), 10, 10);
        HudOverlay.spriteFrameRight = Image.createImage("/interface/i_delayskill.png");
        HudOverlay.tileStrip = new SpriteSheet(Image.createImage("/interface/i_loadimg.png"), 16, 16);
        HudOverlay.thumbRight = Image.createImage("/interface/i_hp_bar_0.png");
        HudOverlay.thumbTop = Image.createImage("/interface/i_hp_bar_1.png");
        HudOverlay.thumbBottom = Image.createImage("/interface/i_hp_bar_2.png");
        HudOverlay.buttonFrame = new SpriteSheet(Image.createImage("/interface/tf_0.png"), 4, 8);
        GameHud.hudTarget = new SpriteSheet(Image.createImage("/interface/i_close.png"), 14, 14);
        HudOverlay.tabSpriteAlt = new SpriteSheet(Image.createImage("/interface/i_fgpass.png"), 14, 14);
        LoginScreen.backgroundImage = Image.createImage("/interface/i_logo.png");
        HudOverlay.cursorSprite = Image.createImage("/interface/select_hand.png");
        // arrowImage is given the same Image object as cursorSprite, so both fields draw one
        // picture and no second load is made.
        HudOverlay.arrowImage = HudOverlay.cursorSprite;

        // The loop count comes from the length of SpeechBubble.frames, so that array must already
        // exist. File names are numbered from 0: with a length of 3 it loads chatpopup0.png,
        // chatpopup1.png and chatpopup2.png.
        for (int i = 0; i < SpeechBubble.frames.length; i++)
        {
            SpeechBubble.frames[i] = Image.createImage("/interface/chatpopup" + i + ".png");
        }

        LoginScreen.overlayImage = Image.createImage("/interface/i_plus12.png");

        // Same numbering as above, using tab_<i>.png for each slot of uiSprites.
        for (int i = 0; i < HudOverlay.uiSprites.length; i++)
        {
            HudOverlay.uiSprites[i] = Image.createImage("/interface/tab_" + i + ".png");
        }

        // The quick menu frames come from their own subfolder, quickmenu_0.png upward, one for
        // each slot of frameSprites.
        for (int i = 0; i < HudOverlay.frameSprites.length; i++)
        {
            HudOverlay.frameSprites[i] = Image.createImage("/interface/quickmenu/quickmenu_" + i + ".png");
        }

        WorldMap.mapSprites = new SpriteSheet(Image.createImage("/minimap/minimap_pointer.png"), 6, 6);
        HudOverlay.thumbCenter = Image.createImage("/interface/select.png");
        HudOverlay.spriteFrameLeft = Image.createImage("/interface/select_rec.png");
        // From here, resource setup is handed to other classes instead of assigning fields
        // directly.
        ActionButton.loadImages();
        GameManager.quickMenu.loadResources();
        GameScreen.dialogs.initLayout();
        GameData.portalSprite = new SpriteSheet(Image.createImage("/misc/m_portal.png"), 26, 27);
        GameCharacter.blinkSprite = new SpriteSheet(Image.createImage("/misc/m_chopmat.png"), 7, 3);
        AnimateEffect.layoutRing();
        // Despite its name, the shown body of this call fills AnimatedMapItem.frames with one
        // animate_<id>.png strip per FRAME_TABLE row.
        AnimatedMapItem.checkAutoAttack();
    }
}
