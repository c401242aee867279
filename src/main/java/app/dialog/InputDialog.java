/*
 * Collects typed input in a modal box and routes the pressed button to a server command, a local
 * player change or the registration checks. One of the four show methods must run before the
 * dialog is painted or updated. Each one sets multipleFields and priceMode, lays out the content
 * and frame rectangles, creates the text field or fields and picks the confirm, cancel and centre
 * commands. The single, multi and typed setups also set boxStyle. Each frame, update runs
 * handleKeys (focus cycling, then updateFocus), updatePanels (scroll drag and pointer hits), then
 * the field updates; in price mode it rebuilds the cost text whenever the entry changes.
 * onPointerDown receives the pressed button's id and dispatches to the matching routine, and most
 * of those routines end the dialog.
 */
package app.dialog;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;

/**
 * Inherits labels, uiSprites, the soft-key panel slots and the panel update and draw steps from
 * ScrollSettings; the setup methods fill labels with wrapped title text or field names.
 */
public class InputDialog extends ScrollSettings {
    /**
     * Created by initButtons with ids 1 and 6, which onPointerDown maps to doRegister and
     * sendApprove.
     */
    public static Widget registerButton;
    public static Widget approveButton;

    /**
     * Shared by all instances and reset to 5 by every constructor; it is added to the content
     * height in single mode and to the frame height in price mode.
     */
    static int titleHeight = 0;
    /**
     * Recreated with id 0 by every constructor, so any earlier reference to the old widget no
     * longer matches; showTypedInput uses it as the confirm command, which routes to the
     * send-all-values case.
     */
    public static Widget defaultButton;

    /**
     * Single-field modes only; the routines for ids 2 to 5 read their text from it.
     */
    public Dialog textField;
    /**
     * Multi-field modes; doRegister reads indices 0 to 2 and sendApprove reads 0 to 6, so those
     * buttons need at least three and seven fields respectively.
     */
    Dialog[] textFields;

    /**
     * Price of one unit in price mode, multiplied by the typed amount to build the cost line.
     */
    int unitPrice;
    String prompt;
    String message;
    String unitName;
    public short actionType;
    public ScrollController scrollBar;
    public int scrollRange;
    /**
     * Message text wrapped to contentWidth - 10 in the multi-field setups, drawn under the fields
     * starting at descriptionY.
     */
    String[] descriptionLines;
    /**
     * Text the price field held at the last relayout; update compares against it so the cost is
     * rebuilt only when the entry changes.
     */
    String lastValue;
    boolean multipleFields;
    boolean priceMode;
    Font font;
    /**
     * Stays -1 until a multi-field setup places the description below its fields.
     */
    int descriptionY;

    /**
     * Chooses the paint path: true draws the slot box and label bubble, false draws the bordered
     * frame with a title strip.
     */
    boolean boxStyle = false;
    /**
     * Id -1, which onPointerDown turns into deselecting the fields and resetting all input.
     */
    Widget closeButton;

    // Content box and the frame around it; price mode lays out the frame only.
    int contentX;
    int contentY;
    int contentWidth;
    int contentHeight;
    int frameX;
    int frameY;
    int frameWidth;
    int frameHeight;

    // Soft-key commands: confirm on the left, cancel on the right and the focused field's own
    // command in the centre. focusedButton is the button a hardware keyboard starts on (touch).
    Widget confirmButton;
    Widget cancelButton;
    Widget textFieldSelected;
    Widget focusedButton;

    /**
     * Shared vertical shift added to field and label positions; every constructor resets it to 0.
     */
    static int extraOffset = 0;
    public static Widget coinSellButton;
    public static Widget coinBuyButton;
    public static Widget changeSloganButton;
    public static Widget donateButton;

    /**
     * Constructing a dialog also resets the shared static state (defaultButton, extraOffset,
     * titleHeight) for all instances.
     */
    public InputDialog() {
        this.multipleFields = false;
        this.priceMode = false;
        this.font = Font.FontMetrics;
        this.descriptionY = -1;
        this.boxStyle = false;
        this.closeButton = new Widget(Strings.close, -1);
        defaultButton = new Widget(Strings.confirm, 0);
        extraOffset = 0;
        titleHeight = 5;
    }

    /**
     * Must run before any of these static widgets is passed in as a confirm button; the id given
     * to each one is the case number onPointerDown dispatches on.
     */
    public static void initButtons() {
        registerButton = new Widget(Strings.register, 1);
        coinSellButton = new Widget(Strings.accept, 2);
        coinBuyButton = new Widget(Strings.accept, 3);
        changeSloganButton = new Widget(Strings.changeSlogan, 4);
        donateButton = new Widget(Strings.donate, 5);
        approveButton = new Widget(Strings.register, 6);
    }

    /**
     * Clears the secondary dialog reference and drops focus; in multi-field mode textFields must
     * already exist.
     */
    public void deselectFields() {
        GameManager.secondaryDialog = null;
        if (this.multipleFields) {
            for (int i = 0; i < this.textFields.length; i++) {
                this.textFields[i].setFocused(false);
            }
            return;
        }
        if (this.textField != null) {
            this.textField.setFocused(false);
        }
    }

    /**
     * Runs the action for the button id, then passes the same press on to the superclass.
     */
    @Override
    public void onPointerDown(int actionType, int actionArg) {

        // actionType carries the pressed button's id, not a coordinate. actionArg is used only by
        // case 2, as the item index.
        switch (actionType) {

            case -1:
                deselectFields();
                GameManager.resetAllInput();
                break;

            // Sends every multi-field value in order whenever textFields exists, otherwise the
            // single field's text as a one-element array. With neither field present it returns
            // early and the superclass handler is not called.
            case 0: {
                String[] values;
                if (this.textFields != null) {
                    values = new String[this.textFields.length];
                    for (int i = 0; i < this.textFields.length; i++) {
                        values[i] = this.textFields[i].getText();
                    }
                } else {
                    if (this.textField == null) {
                        return;
                    }
                    values = new String[]{this.textField.getText()};
                }
                // The values are tagged with actionType, which only showTypedInput sets.
                CommandSender.getInstance().sendInputValues(this.actionType, values);
                GameManager.endDialog("InputDialog commandTab 0");
                // A wait message replaces the dialog until the server answers.
                GameManager.showTextDialog(Strings.pleaseWait, false);
                break;
            }

            case 1:
                doRegister();
                break;

            case 2:
                sendCoinChatSell(actionArg);
                break;

            case 3:
                sendAutoChat();
                break;

            case 4:
                sendChangeSlogan();
                break;

            case 5:
                sendDonateCoin();
                break;

            case 6:
                sendApprove();
                break;

            default:
                break;
        }

        // Reached after every case except the early return when no field exists.
        super.onPointerDown(actionType, actionArg);
    }


    /**
     * Lays out one field under the wrapped title. Example: screenWidth 240 gives 210, capped to
     * 160; the content starts 78 px left of centre, and the frame extends by the width of frame
     * sprite 2 on each side.
     */
    public void showSingleInput(String title, Widget mButton, boolean numberOnly, String prompt, int maxLength) {
        this.boxStyle = true;
        this.multipleFields = false;
        this.priceMode = false;
        this.confirmButton = null;
        this.cancelButton = null;
        this.textFieldSelected = null;
        // A null button also clears the current dialog reference.
        if (mButton == null) {
            GameManager.currentDialog = null;
        }
        this.prompt = prompt;
        this.contentWidth = GameManager.screenWidth - 30;
        if (this.contentWidth > 160) {
            this.contentWidth = 160;
        }
        this.labels = this.font.splitLines(title, this.contentWidth - 10);
        // Height covers the title lines, one field, titleHeight and extraOffset.
        this.contentHeight = (this.font.getHeight() * this.labels.length) + Dialog.getHeight() + titleHeight + extraOffset;
        this.contentX = GameManager.halfWidth - (this.contentWidth / 2);
        this.contentX += 2;
        // The box starts just below the screen's vertical centre rather than being centred on it.
        this.contentY = GameManager.halfHeight + (ContextMenu.borderSize / 2);
        this.frameX = this.contentX - Image.getWidth(uiSprites[2].data);
        this.frameY = this.contentY - Image.getWidth(uiSprites[2].data);
        this.frameWidth = this.contentWidth + (Image.getWidth(uiSprites[2].data) * 2);
        this.frameHeight = this.contentHeight + (Image.getWidth(uiSprites[2].data) * 2);
        // The field sits 10 px inside the content and 2 px below the last title line.
        this.textField = new Dialog(this.prompt, this.contentX + 10, this.contentY + (this.font.getHeight() * this.labels.length) + 2 + extraOffset, this.contentWidth - 20);
        // A maxLength of 0 means the field allows up to 100 characters.
        if (maxLength == 0) {
            this.textField.setMaxLength(100);
        } else {
            this.textField.setMaxLength(maxLength);
        }
        if (numberOnly) {
            // Input mode 1 is requested for number-only entry.
            this.textField.setInputMode(1);
        }
        this.textField.setText("");
        // In touch mode the confirm button is centred under the frame and the close button becomes
        // a small icon above the frame's top-right corner.
        if (GameManager.touchMode) {
            mButton.configureText((this.frameX + (this.frameWidth / 2)) - (Widget.defaultWidth / 2), this.frameY + this.frameHeight, Widget.defaultWidth, Widget.defaultHeight, mButton.label);
            this.closeButton.configureText((this.frameX + this.frameWidth) - Widget.defaultWidth, this.frameY + this.frameHeight, Widget.defaultWidth, Widget.defaultHeight, mButton.label);
            this.closeButton.configureSpriteWithText((this.frameX + this.frameWidth) - ContextMenu.iconSheet.frameWidth, (this.frameY - ContextMenu.iconSheet.frameHeight) - 1, "", ContextMenu.iconSheet, 2, 0);
            this.closeButton.setPlainIcon(false);
            this.closeButton.setFramed(false);
            this.closeButton.iconMode = 1;
            this.confirmButton = mButton;
            this.cancelButton = this.closeButton;
            // In touch mode the title is also stored on the field itself.
            this.textField.title = title;
            // Both touch branches return early, so in touch mode the field is not focused and the
            // centre command stays null.
            if (Dialog.hasKeyboard) {
                this.focusedButton = this.cancelButton;
                return;
            }
            return;
        }
        // Keypad path: the field gets focus and its own action button becomes the centre soft-key
        // command.
        this.confirmButton = mButton;
        this.cancelButton = this.closeButton;
        this.textFieldSelected = this.textField.actionButton;
        this.textField.setFocused(true);
    }

    /**
     * The passed fields supply only titles and constraints; fresh fields are built at this
     * dialog's positions.
     */
    public void showMultiInput(Dialog[] inputFields, String description, Widget mButton, String message) {
        this.boxStyle = true;
        this.multipleFields = true;
        this.priceMode = false;
        this.confirmButton = null;
        this.cancelButton = null;
        this.textFieldSelected = null;
        this.textFields = new Dialog[inputFields.length];
        this.labels = new String[inputFields.length];
        for (int i = 0; i < inputFields.length; i++) {
            this.labels[i] = inputFields[i].title;
        }
        this.prompt = description;
        this.contentWidth = GameManager.screenWidth - 30;
        if (this.contentWidth > 160) {
            this.contentWidth = 160;
        }
        // The height is fixed by ContextMenu, so content beyond it scrolls.
        this.contentHeight = ContextMenu.contentHeight;
        this.contentX = GameManager.halfWidth - (this.contentWidth / 2);
        this.contentX += 2;
        this.contentY = GameManager.halfHeight - (this.contentHeight / 2);
        this.contentY += ContextMenu.borderSize / 2;
        this.frameX = this.contentX - Image.getWidth(uiSprites[2].data);
        this.frameY = this.contentY - Image.getWidth(uiSprites[2].data);
        this.frameWidth = this.contentWidth + (Image.getWidth(uiSprites[2].data) * 2);
        this.frameHeight = this.contentHeight + (Image.getWidth(uiSprites[2].data) * 2);
        for (int i2 = 0; i2 < this.textFields.length; i2++) {
            // Fields are stacked at steps of field height + 5. Example: with a field height of 20,
            // fields start at 3, 28 and 53 px below contentY, plus extraOffset.
            this.textFields[i2] = new Dialog(this.labels[i2], this.contentX + 10, this.contentY + (i2 * (Dialog.getHeight() + 5)) + extraOffset + 3, this.contentWidth - 20);
            this.textFields[i2].setHint(this.labels[i2]);
            this.textFields[i2].setText("");
            this.textFields[i2].constraints = inputFields[i2].constraints;
        }
        this.descriptionLines = this.font.splitLines(message, this.contentWidth - 10);
        this.descriptionY = this.contentY + ((Dialog.getHeight() + 5) * this.labels.length) + extraOffset + 3;
        // Total needed height is the fields plus the description lines and margins. Example: 3
        // fields of height 20 give 78, plus 4 lines of 12 px give 126, plus 3 gives 129; with a
        // content height of 100 the scroll range is 29.
        int totalHeight = ((Dialog.getHeight() + 5) * this.labels.length) + extraOffset + 3 + (this.font.getHeight() * this.descriptionLines.length) + 3;
        if (totalHeight > this.contentHeight) {
            this.scrollRange = totalHeight - this.contentHeight;
            // The scroll bar is built only when content overflows, and the other methods touch it
            // only when scrollRange > 0.
            this.scrollBar = new ScrollController(this.contentX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, this.scrollRange, true);
        } else {
            this.scrollRange = 0;
        }
        if (GameManager.touchMode) {
            mButton.configureText((this.frameX + (this.frameWidth / 2)) - (Widget.defaultWidth / 2), this.frameY + this.frameHeight, Widget.defaultWidth, Widget.defaultHeight, mButton.label);
            this.closeButton.configureText((this.frameX + this.frameWidth) - Widget.defaultWidth, this.frameY + this.frameHeight, Widget.defaultWidth, Widget.defaultHeight, mButton.label);
            this.closeButton.configureSpriteWithText((this.frameX + this.frameWidth) - ContextMenu.iconSheet.frameWidth, (this.frameY - ContextMenu.iconSheet.frameHeight) - 1, "", ContextMenu.iconSheet, 2, 0);
            this.closeButton.setPlainIcon(false);
            this.closeButton.setFramed(false);
            this.closeButton.iconMode = 1;
            this.confirmButton = mButton;
            this.cancelButton = this.closeButton;
            if (Dialog.hasKeyboard) {
                this.focusedButton = this.textFieldSelected;
            }
        } else {
            this.confirmButton = mButton;
            this.cancelButton = this.closeButton;
        }
        // Keypad mode focuses the first field, so at least one field must be given.
        if (!GameManager.touchMode) {
            this.textFields[0].setFocused(true);
            this.textFieldSelected = this.textFields[0].actionButton;
        }
    }

    /**
     * Builds fields from parallel arrays: fieldHints sets the count, and maxLengths and inputModes
     * need at least as many entries.
     */
    public void showTypedInput(String[] fieldHints, short[] maxLengths, byte[] inputModes, String description, short actionType, String message) {
        this.boxStyle = true;
        this.actionType = actionType;
        this.multipleFields = true;
        this.priceMode = false;
        this.confirmButton = null;
        this.cancelButton = null;
        this.textFieldSelected = null;
        this.textFields = new Dialog[fieldHints.length];
        // labels refers to the caller's array itself.
        this.labels = fieldHints;
        this.prompt = description;
        this.contentWidth = GameManager.screenWidth - 30;
        if (this.contentWidth > 160) {
            this.contentWidth = 160;
        }
        // Fits the fields plus 10 px, capped at ContextMenu.contentHeight. Example: 2 fields of
        // height 20 give 60, so a long description then scrolls.
        this.contentHeight = (this.textFields.length * (Dialog.getHeight() + 5)) + 10;
        if (this.contentHeight > ContextMenu.contentHeight) {
            this.contentHeight = ContextMenu.contentHeight;
        }
        this.contentX = GameManager.halfWidth - (this.contentWidth / 2);
        this.contentX += 2;
        this.contentY = GameManager.halfHeight - (this.contentHeight / 2);
        this.contentY += ContextMenu.borderSize / 2;
        this.frameX = this.contentX - Image.getWidth(uiSprites[2].data);
        this.frameY = this.contentY - Image.getWidth(uiSprites[2].data);
        this.frameWidth = this.contentWidth + (Image.getWidth(uiSprites[2].data) * 2);
        this.frameHeight = this.contentHeight + (Image.getWidth(uiSprites[2].data) * 2);
        for (int i = 0; i < this.textFields.length; i++) {
            this.textFields[i] = new Dialog(this.labels[i], this.contentX + 10, this.contentY + (i * (Dialog.getHeight() + 5)) + extraOffset + 3, this.contentWidth - 20);
            this.textFields[i].setHint(this.labels[i]);
            this.textFields[i].setText("");
            this.textFields[i].setMaxLength(maxLengths[i]);
            this.textFields[i].setInputMode(inputModes[i]);
        }
        this.descriptionLines = this.font.splitLines(message, this.contentWidth - 10);
        this.descriptionY = this.contentY + ((Dialog.getHeight() + 5) * this.labels.length) + extraOffset + 3;
        int totalHeight = ((Dialog.getHeight() + 5) * this.labels.length) + extraOffset + 3 + (this.font.getHeight() * this.descriptionLines.length) + 3;
        if (totalHeight > this.contentHeight) {
            this.scrollRange = totalHeight - this.contentHeight;
            this.scrollBar = new ScrollController(this.contentX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, this.scrollRange, true);
        } else {
            this.scrollRange = 0;
        }
        if (GameManager.touchMode) {
            // The confirm command is always the shared id-0 button, so pressing it sends all
            // values with actionType.
            defaultButton.configureText((this.frameX + (this.frameWidth / 2)) - (Widget.defaultWidth / 2), this.frameY + this.frameHeight, Widget.defaultWidth, Widget.defaultHeight, defaultButton.label);
            this.closeButton.configureSpriteWithText((this.frameX + this.frameWidth) - ContextMenu.iconSheet.frameWidth, (this.frameY - ContextMenu.iconSheet.frameHeight) - 1, "", ContextMenu.iconSheet, 2, 0);
            this.closeButton.setPlainIcon(false);
            this.closeButton.setFramed(false);
            this.closeButton.iconMode = 1;
            this.confirmButton = defaultButton;
            this.cancelButton = this.closeButton;
            if (Dialog.hasKeyboard) {
                this.focusedButton = this.textFieldSelected;
            }
        } else {
            this.confirmButton = defaultButton;
            this.cancelButton = this.closeButton;
        }
        if (!GameManager.touchMode) {
            this.textFields[0].setFocused(true);
            this.textFieldSelected = this.textFields[0].actionButton;
        }
    }

    /**
     * Frame-only layout: boxStyle is not set here, so a fresh dialog paints the bordered frame
     * path.
     */
    public void showPriceInput(String message, Widget mButton, boolean numberOnly, int defaultPrice, int price, String description, String unit) {
        this.multipleFields = false;
        this.priceMode = true;
        this.confirmButton = null;
        this.cancelButton = null;
        this.textFieldSelected = null;
        if (mButton == null) {
            GameManager.currentDialog = null;
        }
        this.unitPrice = price;
        this.message = message;
        this.prompt = description;
        this.unitName = unit;
        // The frame is two thirds of the screen width, capped at 160. Example: width 180 gives
        // 120, and width 300 gives 200, which is capped to 160.
        this.frameWidth = (GameManager.screenWidth / 3) * 2;
        if (this.frameWidth > 160) {
            this.frameWidth = 160;
        }
        // The cost line starts at the price of one unit.
        String costInfo = "\n" + Strings.cost + " " + price + " " + unit;
        this.labels = this.font.splitLines(message + " " + costInfo, this.frameWidth - 20);
        // Each wrapped line takes 15 px, plus room for the field and one button height.
        this.frameHeight = (this.labels.length * 15) + 10 + Dialog.getHeight() + Widget.defaultHeight;
        this.frameHeight += titleHeight + extraOffset;
        this.frameX = GameManager.halfWidth - (this.frameWidth / 2);
        // The frame's bottom sits two button heights above the screen bottom, then the frame moves
        // down 15 px.
        this.frameY = (GameManager.screenHeight - (Widget.defaultHeight * 2)) - this.frameHeight;
        this.frameY += 15;
        // The field is 100 px narrower than the frame but at least 40. Example: a frame of 120
        // gives 20, raised to 40.
        int dialogWidth = this.frameWidth - 100;
        if (dialogWidth < 40) {
            dialogWidth = 40;
        }
        this.textField = new Dialog(this.prompt, (this.frameX + (this.frameWidth / 2)) - (dialogWidth / 2), ((this.frameY + this.frameHeight) - titleHeight) - (Dialog.getHeight() + 8), dialogWidth);
        if (numberOnly) {
            this.textField.setInputMode(1);
        }
        // A negative defaultPrice leaves the field's initial text unchanged.
        if (defaultPrice >= 0) {
            this.textField.setText(defaultPrice + "");
        }
        // Baseline for change detection in update, so the first frame does not relayout.
        this.lastValue = this.textField.getText();
        if (GameManager.touchMode) {
            mButton.configureText((this.frameX + (this.frameWidth / 2)) - (Widget.defaultWidth / 2), (this.frameY + this.frameHeight) - (Widget.defaultHeight + 5), Widget.defaultWidth, Widget.defaultHeight, mButton.label);
            // The touch close icon sits inside the frame's top-right corner and uses the GameHud
            // target sprite sheet.
            this.closeButton.configureSpriteWithText((this.frameX + this.frameWidth) - GameHud.hudTarget.frameWidth, this.frameY + 1, "", GameHud.hudTarget, 2, 0);
            this.closeButton.setPlainIcon(false);
            this.closeButton.setFramed(false);
            this.confirmButton = mButton;
            this.cancelButton = this.closeButton;
            return;
        }
        this.confirmButton = mButton;
        this.cancelButton = this.closeButton;
        this.textField.setFocused(true);
        this.textFieldSelected = this.textField.actionButton;
    }

    /**
     * Restores the camera clip first, draws the mode's background, clips to the content, then
     * draws labels and fields.
     */
    @Override
    public void paint(Graphics g) {
        GameManager.applyCameraClip(g);
        if (this.boxStyle) {
            int dialogX = this.contentX;
            int dialogY = this.contentY;
            int dialogW = this.contentWidth;
            int dialogH = this.contentHeight;
            // Number of slot columns is the content width divided by one item-plus-padding width.
            HudOverlay.drawSlotFrame(g, dialogX, dialogY, dialogW, dialogH, (byte) 0, this.contentWidth / (ContextMenu.itemWidth + ContextMenu.iconPadding), ContextMenu.itemWidth + ContextMenu.iconPadding, true);
            HudOverlay.drawLabelBubble(g, this.frameX, this.frameY, this.frameWidth, this.prompt, 0);
            // Clipping to the content box hides rows that are scrolled out of view.
            g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
            boolean drawBgState = true;
            if (this.scrollRange > 0) {
                drawBgState = false;
                // Content moves up by the scroll position, and while scrolling, fields are painted
                // without their background.
                g.translate(0, -this.scrollBar.position);
            }
            int startY = this.contentY;
            int y = startY + extraOffset + 2;
            if (this.multipleFields) {
                for (int i = 0; i < this.textFields.length; i++) {
                    this.textFields[i].paintWithBackground(g, drawBgState);
                }
            } else {
                for (int i2 = 0; i2 < this.labels.length; i2++) {
                    // Labels are centred on the screen's horizontal middle, one font height apart.
                    this.font.drawString(g, this.labels[i2], GameManager.screenWidth / 2, y + (this.font.getHeight() * i2), 2);
                }
                this.textField.paint(g);
            }
            if (this.descriptionLines != null) {
                for (int i3 = 0; i3 < this.descriptionLines.length; i3++) {
                    this.font.drawString(g, this.descriptionLines[i3], GameManager.screenWidth / 2, this.descriptionY + (this.font.getHeight() * i3), 2);
                }
            }
            // The camera clip is reset so the panels drawn afterwards are not cut to the content
            // box.
            GameManager.applyCameraClip(g);
        } else {
            HudOverlay.drawBorderedFrame(g, this.frameX, this.frameY, this.frameWidth, this.frameHeight, true);
            g.setClip(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
            g.setColor(-805042);
            g.fillRoundRect(this.frameX + 15, this.frameY + 5, this.frameWidth - 25, 16, 4, 4);
            Font.titleFont.drawString(g, this.prompt, this.frameWidth / 2 + this.frameX, this.frameY + 8, 2);
            int labelY = this.frameY;
            int startY2 = labelY + extraOffset + 2 + Widget.defaultHeight;
            boolean drawBgState2 = true;
            if (this.scrollRange > 0) {
                drawBgState2 = false;
                // The scroll clip leaves out the title strip at the top and one button height at
                // the bottom.
                g.setClip(this.frameX, startY2 - 5, this.frameWidth, ((this.frameHeight - (extraOffset + Widget.defaultHeight)) - Widget.defaultHeight) - 5);
                g.translate(0, -this.scrollBar.position);
            }
            if (this.multipleFields) {
                for (int i4 = 0; i4 < this.textFields.length; i4++) {
                    // This path spaces multi-field labels at field height + 18, unlike the box
                    // path.
                    this.font.drawString(g, this.labels[i4], GameManager.screenWidth / 2, startY2 + ((Dialog.getHeight() + 18) * i4), 2);
                    this.textFields[i4].paintWithBackground(g, drawBgState2);
                }
            } else {
                for (int i5 = 0; i5 < this.labels.length; i5++) {
                    this.font.drawString(g, this.labels[i5], GameManager.screenWidth / 2, startY2 + (this.font.getHeight() * i5), 2);
                }
                this.textField.paint(g);
            }
            if (this.descriptionLines != null) {
                for (int i6 = 0; i6 < this.descriptionLines.length; i6++) {
                    this.font.drawString(g, this.descriptionLines[i6], GameManager.screenWidth / 2, this.descriptionY + (this.font.getHeight() * i6), 2);
                }
            }
            GameManager.applyCameraClip(g);
        }
        // Panels are drawn last so the soft-key commands appear over the content.
        super.drawPanels(g);
    }

    /**
     * Forwards the key to the first focused field; if no field has focus, the key is dropped.
     * Single mode needs textField to exist.
     */
    @Override
    public void onEvent(int keyCode) {
        if (this.multipleFields) {
            for (int i = 0; i < this.textFields.length; i++) {
                if (this.textFields[i].isFocused()) {
                    this.textFields[i].keyPressed(keyCode);
                    return;
                }
            }
            return;
        }
        this.textField.keyPressed(keyCode);
    }

    /**
     * Order matters: keys and focus first, then pointer and scroll, then the fields, then the
     * superclass.
     */
    @Override
    public void update() {
        handleKeys();
        updatePanels();
        if (this.scrollRange > 0) {
            this.scrollBar.update();
        }
        if (this.multipleFields) {
            for (int i = 0; i < this.textFields.length; i++) {
                this.textFields[i].update();
                if (this.scrollRange > 0) {
                    // The scroll position is given to each field so its pointer hit test matches
                    // where it is drawn.
                    this.textFields[i].setScrollOffset(this.scrollBar.position);
                }
            }
        } else if (this.textField != null) {
            this.textField.update();
            // The centre command is re-pointed each frame in keypad mode, in case the field's
            // action button changes.
            if (!GameManager.touchMode && this.textFieldSelected != this.textField.actionButton) {
                this.textFieldSelected = this.textField.actionButton;
            }
            // Recompute the total cost and relayout when the entered amount changes
            if (this.priceMode && this.textField.getText().compareTo(this.lastValue) != 0) {
                this.lastValue = this.textField.getText();
                int value = 0;
                try {
                    // Example: unitPrice 50 and input "3" give a cost of 150. Text that is empty,
                    // not a number or out of int range leaves the value at 0.
                    value = Integer.parseInt(this.lastValue);
                } catch (Exception e) {
                    // not a number: the cost is shown for 0
                }
                String costInfo = "\n" + Strings.cost + " " + (value * this.unitPrice) + " " + this.unitName;
                this.labels = this.font.splitLines(this.message + " " + costInfo, this.frameWidth - 20);
                // Same layout formula as showPriceInput, so the frame grows or shrinks with the
                // number of wrapped lines.
                this.frameHeight = (this.labels.length * 15) + 10 + Dialog.getHeight() + titleHeight + extraOffset + Widget.defaultHeight;
                int width = this.frameWidth - 100;
                if (width < 40) {
                    width = 40;
                }
                this.frameX = GameManager.halfWidth - (this.frameWidth / 2);
                this.frameY = (GameManager.screenHeight - (Widget.defaultHeight * 2)) - this.frameHeight + 15;
                this.textField.x = (this.frameX + (this.frameWidth / 2)) - (width / 2);
                // The field stays pinned 8 px plus its height above the frame bottom, less
                // titleHeight.
                this.textField.y = (this.frameY + this.frameHeight) - (Dialog.getHeight() + 8) - titleHeight;
            }
        }
        super.update();
    }

    /**
     * With a hardware keyboard, field cycling is skipped so those keys reach the text.
     */
    @Override
    public void handleKeys() {
        // Keys 8 and 2 move the focus to the next or previous field, wrapping around
        if (this.multipleFields && !Dialog.hasKeyboard) {
            if (GameManager.keyPressedState[8]) {
                // Finds the focused field and moves focus one step forward; the last field wraps
                // to the first, and with no focused field nothing moves.
                int i2 = 0;
                while (true) {
                    if (i2 >= this.textFields.length) {
                        break;
                    } else if (this.textFields[i2].isFocused()) {
                        this.textFields[i2].setFocused(false);
                        if (i2 < this.textFields.length - 1) {
                            this.textFields[i2 + 1].setFocused(true);
                            if (!GameManager.touchMode) {
                                this.textFieldSelected = this.textFields[i2 + 1].actionButton;
                            }
                        } else {
                            this.textFields[0].setFocused(true);
                            if (!GameManager.touchMode) {
                                this.textFieldSelected = this.textFields[0].actionButton;
                            }
                        }
                        break;
                    } else {
                        i2++;
                    }
                }
                // Clearing the held key makes one press move focus by one field only.
                GameManager.resetKeyHeldAt(8);
            } else if (GameManager.keyPressedState[2]) {
                // Moves focus one step back; the first field wraps to the last. This path also
                // updates the centre command in touch mode.
                int i3 = 0;
                while (true) {
                    if (i3 >= this.textFields.length) {
                        break;
                    } else if (this.textFields[i3].isFocused()) {
                        this.textFields[i3].setFocused(false);
                        if (i3 > 0) {
                            this.textFields[i3 - 1].setFocused(true);
                            this.textFieldSelected = this.textFields[i3 - 1].actionButton;
                        } else {
                            this.textFields[this.textFields.length - 1].setFocused(true);
                            this.textFieldSelected = this.textFields[this.textFields.length - 1].actionButton;
                        }
                        break;
                    } else {
                        i3++;
                    }
                }
                GameManager.resetKeyHeldAt(2);
            }
        }
        super.handleKeys();
        // Runs after the focus change so the centre panel carries the newly focused field's
        // command.
        updateFocus();
    }

    /**
     * Hands the commands to the soft-key panels that HudOverlay draws and triggers: confirm on
     * the left, cancel on the right and the focused field's command in the centre.
     */
    void updateFocus() {
        leftPanel = this.confirmButton;
        rightPanel = this.cancelButton;
        bottomPanel = this.textFieldSelected;
    }

    /**
     * Handles scroll drag first so pointer tests use the current position, then passes presses
     * only to fields inside the visible area.
     */
    @Override
    public void updatePanels() {
        if (this.scrollRange > 0) {
            this.scrollBar.handleVerticalDrag();
        }

        int clipX, clipY, clipW, clipH;
        if (this.multipleFields) {
            // Frame path: the hit area is the frame minus the title strip and one button height,
            // widened 5 px upward.
            if (!this.boxStyle) {
                clipX = this.frameX;
                clipY = (this.frameY + extraOffset) + Widget.defaultHeight;
                clipW = this.frameWidth;
                clipH = (this.frameHeight - (extraOffset + Widget.defaultHeight)) - Widget.defaultHeight;
                clipY -= 5;
                clipH -= 5;
                if (GameManager.isPointInRect(clipX, clipY, clipW, clipH, 0)) {
                    for (int i3 = 0; i3 < this.textFields.length; i3++) {
                        this.textFields[i3].updatePointer();
                    }
                }
            } else {
                clipX = this.contentX;
                clipY = this.contentY;
                clipW = this.contentWidth;
                clipH = this.contentHeight;
                if (GameManager.isPointInRect(clipX, clipY, clipW, clipH, 0)) {
                    for (int i4 = 0; i4 < this.textFields.length; i4++) {
                        this.textFields[i4].updatePointer();
                    }
                }
            }
        } else if (this.textField != null) {
            // The single field always gets pointer updates, with no area check.
            this.textField.updatePointer();
        }
        super.updatePanels();
    }

    /**
     * Reads field 0 as the username, field 1 as the password and field 2 as its repeat. Checks run
     * in order and only the first failure is reported.
     */
    private void doRegister() {
        String password = "";
        String username = "";
        if (this.textFields != null) {
            username = this.textFields[0].getText();
            password = this.textFields[1].getText();
        }

        String error;
        // Example: "0912345678" parses as a number, has 10 digits and starts with 0, so it passes;
        // "12345" fails the length check; "abc" fails to parse and has no "@", so it is rejected
        // as an e-mail address.
        if (username.equals("")) {
            error = Strings.enterUsername;
        } else if (password.equals("")) {
            error = Strings.enterPassword;
        } else if (password.compareTo(this.textFields[2].getText()) != 0) {
            error = Strings.passwordMismatch;
        } else {
            error = null;
            try {
                // A number is taken as a phone number, anything else as an e-mail address
                Long.parseLong(username);
                // Digit-only names must be 8 to 12 characters long and must begin with 0 or 84.
                if (username.length() < 8 || username.length() > 12 || (!username.startsWith("0") && !username.startsWith("84"))) {
                    error = Strings.invalidPhone;
                }
            } catch (Exception e) {
                if (username.indexOf("@") == -1 || username.indexOf(".") == -1) {
                    error = Strings.invalidEmail;
                }
            }
        }
        if (error != null) {
            // On error the dialog stays open so the user can correct the entry.
            GameManager.touchEffects.show(error, null, false);
        } else {
            // Only a valid entry reaches the server, and the dialog is replaced by a wait message.
            CommandSender.getInstance().sendRegister(username, password);
            GameManager.endDialog("InputDialog doRegister");
            GameManager.showTextDialog(Strings.pleaseWait, false);
        }
    }

    /**
     * index is the item index from actionArg, narrowed to short. Empty text does nothing, and
     * non-numeric text shows an error while keeping the dialog open.
     */
    private void sendCoinChatSell(int index) {
        String chat = this.textField.getText();
        if (chat != null && !chat.equals("")) {
            try {
                int itemPrice = Integer.parseInt(chat);
                CommandSender.getInstance().sendChatSellAddItem((short) index, itemPrice);
                GameManager.endDialog("InputDialog sendcoinchatsell");
            } catch (Exception e) {
                GameManager.showMessage(Strings.invalidNumber, false);
            }
        }
    }

    /**
     * Stores the text on the local player as chat text; no server command is sent here.
     */
    private void sendAutoChat() {
        String chat = this.textField.getText();
        GameScreen.player.setChatText(chat);
        GameManager.endDialog("InputDialog sendAutochatsell");
    }

    /**
     * Sends the text as clan command code 21 with zero numeric arguments, then closes the dialog.
     */
    private void sendChangeSlogan() {
        String chat = this.textField.getText();
        CommandSender.getInstance().sendClanCommand((byte) 21, chat, 0, (byte) 0);
        GameManager.endDialog("InputDialog sendChangeSloganCLan");
    }

    /**
     * Sends the parsed amount as clan command code 22 with empty text. Empty input does nothing,
     * and a parse failure shows an error and keeps the dialog open.
     */
    private void sendDonateCoin() {
        String coin = this.textField.getText();
        if (coin != null && !coin.equals("")) {
            try {
                int itemPrice = Integer.parseInt(coin);
                CommandSender.getInstance().sendClanCommand((byte) 22, "", itemPrice, (byte) 0);
                GameManager.endDialog("InputDialog sendDonateCoinCLan");
            } catch (Exception e) {
                GameManager.showMessage(Strings.invalidNumber, false);
            }
        }
    }

    /**
     * Sends the first seven field texts in order, so the dialog must have been built with at least
     * seven fields.
     */
    private void sendApprove() {

        CommandSender.getInstance().sendNotifyMessageSeven(
                textFields[0].getText(), textFields[1].getText(), textFields[2].getText(),
                textFields[3].getText(), textFields[4].getText(), textFields[5].getText(),
                textFields[6].getText()
        );

        GameManager.endDialog("InputDialog sendkiemduyet");
        // Debug trace marking this login step.
        Log.debug("---Login  9");

        // Logs in again as the name button does: the typed account, else the saved one
        GameManager.uiHandler.onPointerDrag(1, 0);
    }

}
