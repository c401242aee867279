/*
 * Keeps the game's visible text and a few layout values in public static fields with no
 * initializers and no methods, so each stays null, or 0 for headerHeight, until a locale assigns
 * it. A read before that yields null: string concatenation prints the word null, and a method
 * call, length or index on it throws NullPointerException. Nothing is final, so any later
 * assignment is seen by every following read. Array notes imply sizes: quickMenuLabels needs 9
 * slots for ids 0 to 8, monsterIntros 4, randomMessages 4 rows of 3, and gradeLabels, read at 1 to
 * 4, needs length 5 or more.
 */
package app.ui;

import app.util.Font;

/**
 * The string table: every text the screens show, read as static fields (Strings.okText). The
 * fields hold nothing until a locale fills them: GameManager creates a LocaleStrings when its class
 * is first used, before any screen is built. A few members are not text (button sprites, the chat
 * input font, a header height); the locale sets them too.
 */
public class Strings {

   // Texts that LocaleStrings gives one by one.
   public static String deadText;
   /**
    * Each field in this group is independent. The locale must assign every one it wants shown,
    * since a field it skips keeps null and nothing here falls back to another text.
    */
   public static String registerText;
   public static String doneText;
   /**
    * An array rather than one text, so a screen picks entries by position. The order in which the
    * locale stores them decides which label lands on which command, and an index at or past its
    * length throws ArrayIndexOutOfBoundsException.
    */
   public static String[] menuCommands;
   public static String declineText;
   public static String challengeText;
   public static String buyText;
   public static String sellText;
   public static String itemsText;
   public static String notExistText;
   public static String removeFlagText;
   public static String changeFlagText;
   public static String dodgeText;
   public static String questText;
   public static String cancelText;
   public static String completeText;
   public static String showText;
   public static String loginMessage;
   public static String dataErrorMessage;
   public static String logoutText;
   public static String nextText;
   public static String receiveText;
   public static String giveBackText;
   public static String waitText;
   public static String npcShort;
   public static String mainText;
   public static String subText;
   public static String dailyText;
   public static String repeatText;
   public static String canReceiveText;
   public static String pointsText;
   public static String lockText;
   public static String levelShort;
   /**
    * Like menuCommands, the locale fills this array whole. Its length, not a constant in this
    * class, bounds any loop over the filters.
    */
   public static String[] classFilters;
   public static String gemText;
   public static String coinText;
   public static String quantityWord;
   public static String quantityLabel;
   public static String newSkillText;
   public static String damageText;
   public static String mpCostText;
   public static String rangeText;
   public static String targetCountText;
   public static String splashRangeText;
   public static String cooldownText;
   public static String skillText;
   /**
    * skillTypesA and skillTypesB are two separate arrays. Nothing in this class keeps their
    * lengths or orders in step, so code that reads both at one index depends on the locale filling
    * them alike.
    */
   public static String[] skillTypesA;
   public static String[] skillTypesB;
   public static String retryText;
   public static String disconnectedText;
   public static String unequipText;
   public static String addPointsText;
   public static String hotkeyText;
   public static String shopBuy;
   public static String shopSell;
   public static String takeOutText;
   public static String putInText;
   public static String useText;
   public static String discardText;
   /**
    * characterNames, just below, is an array of arrays in Java. Each scene's row may hold a
    * different count of names, and a row left unassigned is null on its own even when the outer
    * array exists.
    */
   public static String[] mapNames;
   /** Names per scene, indexed [scene][character]. */
   public static String[][] characterNames;
   public static String chooseText;
   public static String unitDay;
   public static String unitHour;
   public static String unitMinute;
   public static String backText;
   public static String cancelLabel;
   public static String exitPrompt;
   public static String enterUsername;
   public static String enterPassword;
   public static String nameTooLong;
   public static String enableText;
   public static String disableText;
   public static String aboutText;
   public static String lowGraphics;
   public static String exitText;
   public static String forgotPassword;
   public static String okText;
   public static String soundSettings;
   public static String serverPrefix;
   public static String closeText;
   public static String priceText;
   public static String chatText;
   public static String deleteText;
   public static String namePrompt;
   public static String usernameLabel;
   public static String passwordLabel;
   public static String loginText;
   public static String menuText;
   public static String selectText;
   public static String yesText;
   public static String noText;
   public static String newGameText;
   public static String continueText;
   public static String signInText;
   public static String changeAccountText;
   /**
    * blankRow and blankGrid are assigned by the locale like the texts. blankGrid's inner rows are
    * separate arrays, so their lengths need not match.
    */
   public static String[] blankRow;
   public static String[][] blankGrid;

   // Common commands.
   public static String ok;
   /**
    * ok, OK, okLabel and labelOk are four separate fields, and the cancel, close, menu and select
    * variants below work the same way. Assigning one leaves the others unchanged, so rewording a
    * command means setting each name that screens read.
    */
   public static String OK;
   public static String okLabel;
   public static String labelOk;
   public static String cancel;
   public static String CANCEL;
   public static String labelCancel;
   public static String close;
   public static String CLOSE;
   public static String closeLabel;
   public static String closeButton;
   public static String closeTabText;
   public static String back;
   public static String labelBack;
   public static String select;
   public static String LABEL_SELECT;
   public static String LABEL_MENU;
   public static String menuLabel;
   public static String menuTitle;
   public static String NEXT;
   public static String PREV;
   public static String confirm;
   public static String accept;
   public static String exit;
   public static String retry;
   public static String skip;
   public static String help;
   public static String info;
   public static String detail;
   public static String status;
   public static String buy;
   public static String SELL;
   public static String actionLabel;
   public static String listTitle;
   public static String optionsTitle;
   public static String moreOptionsTitle;
   public static String emptyLabel;
   public static String emptyText;

   // Waiting and connection messages.
   public static String pleaseWait;
   public static String waitMessage;
   public static String waitingText;
   public static String loadingText;
   public static String readyText;
   public static String sendingNotice;
   public static String connectingText;
   public static String loggingInText;
   public static String defaultLaunchParam;
   public static String defaultGlobalMessage;
   /**
    * Upper-case names such as these, and the MSG_, LABEL_ and KIND_ fields, are still plain
    * mutable statics, not constants. They are not final, so the compiler does not inline them, and
    * a reassignment reaches every later read.
    */
   public static String TIMEOUT_DIALOG;
   public static String MENU_DIALOG;

   // Login, registration and account.
   public static String loginTitle;
   public static String usernameHint;
   public static String passwordHint;
   public static String usernameText;
   public static String passwordText;
   public static String passwordFilledText;
   public static String helpText;
   /**
    * serverName and serverText are two fields. Setting one does not fill the other.
    */
   public static String serverName;
   public static String serverText;
   public static String register;
   public static String registerAccountHint;
   public static String passwordMismatch;
   public static String invalidPhone;
   public static String invalidEmail;
   public static String invalidNumber;
   public static String accountDialogText;
   public static String accountDialogCaption;
   public static String accountOptionPrimary;
   public static String accountOptionSecondary;
   public static String accountOptionTertiary;
   public static String multiInputTitle;
   public static String multiInputButton;
   public static String menuItem1;
   public static String menuItem2;
   public static String menuItem3;
   public static String menuItem4;
   public static String menuItem5;
   public static String menuItem6;
   public static String menuItem7;
   public static String logoutConfirm;
   /** One entry per quick menu item, ids 0 to 8. */
   public static String[] quickMenuLabels;

   // Tabs.
   public static String tabInventory;
   public static String tabEquip;
   public static String tabUnitLimits;
   public static String tabActiveSkills;
   public static String tabPassiveSkills;
   public static String tabQuest;
   public static String tabClanInventory;
   public static String tabChest;
   public static String tabClanMembers;
   public static String tabClanChat;
   public static String tabClanHistory;
   public static String tabShop;

   // Items and inventory.
   public static String useLabel;
   public static String equipLabel;
   public static String sellLabel;
   public static String sellOneLabel;
   public static String SELL_DIALOG;
   public static String sellAmountTitle;
   public static String sellAmountSubtitle;
   public static String allLabel;
   public static String autoPotionLabel;
   public static String onLabel;
   public static String offLabel;
   public static String placeLabel;
   public static String removeLabel;
   public static String tooltipLabel;
   public static String moveInLabel;
   public static String moveOutLabel;
   public static String transferTitle;
   public static String useConfirmTitle;
   public static String titlePrefix;
   public static String countLabel;
   public static String cost;
   public static String levelLabel;
   public static String levelPrefix;
   public static String prefixLabel;
   public static String rowLabel;
   public static String bonusHeader;
   public static String durationLabel;
   public static String gainLabel;
   public static String gainSuffix;
   public static String noteLabel;
   public static String expLabel;
   /** Indexed by the class an item is made for, 1 to 4. */
   public static String[] gradeLabels;
   public static String[] typeLabels;
   public static String MSG_SELECT_OPTION;
   public static String MSG_NO_TARGET;
   public static String MSG_HP_FULL;
   public static String MSG_MP_FULL;

   // Shops.
   public static String shopCommandLabel;
   public static String buyPromptStart;
   public static String buyPromptEnd;
   public static String firstMenuTitle;
   public static String secondMenuTitle;
   public static String shopInfo;
   public static String shopOpen;
   public static String shopClose;
   public static String shopCollect;
   public static String shopMessage;
   public static String shopMessagePrompt;
   public static String shopEmpty;
   public static String shopNoItems;
   /**
    * An array of lines rather than one text. A screen that shows one of them needs the locale to
    * have stored at least as many entries as the highest index it uses.
    */
   public static String[] vendorNearbyLines;
   public static String notEnoughGold;

   // Skills.
   public static String primaryTabText;
   public static String secondaryTabText;
   public static String commandMenuTitle;
   public static String nextLevelTitle;
   public static String costGoldLabel;
   public static String costTimeLabel;
   public static String costManaLabel;
   public static String maxLevelLabel;
   public static String maxCountLabel;

   // Quests.
   public static String quest;
   public static String questCommandLabel;
   public static String questDialogTitle;
   public static String receivableHeaderStart;
   public static String receivableHeaderEnd;
   public static String maybeItemsTitle;
   public static String labelTalk;
   public static String labelVisit;
   public static String labelCollect;
   public static String labelCraft;
   public static String labelOpen;
   public static String labelBegin;
   public static String labelClose;
   public static String labelNext;

   // Clan.
   public static String clanHomeTitle;
   public static String memberLabel;
   public static String descriptionLabel;
   public static String donate;
   public static String donateLabel;
   public static String donateSecondLabel;
   public static String coinsLabel;
   public static String noJoinTokensText;
   public static String noLeaveTokensText;
   public static String createClanTitle;
   public static String joinTitle;
   public static String changeSlogan;
   public static String viewLabel;
   public static String donateDialogTitle;
   public static String donateOneLabel;
   public static String donateTwoLabel;
   public static String kickLabel;
   public static String kickConfirmPrefix;
   public static String promoteLabel;
   public static String demoteLabel;
   public static String chatLabel;
   /** Clan ranks, by rank code 0 to 3; KIND_NONE is code -1. */
   public static String KIND_MELEE;
   /**
    * Only the texts live here, and no field holds the rank codes. Matching a code from 0 to 3, or
    * -1, to one of these names is left to the code that reads them.
    */
   public static String KIND_RANGED;
   public static String KIND_MAGIC;
   public static String KIND_SUMMON;
   public static String KIND_NONE;
   /** Titles of the clan roles that carry one, roles 0 to 2. */
   public static String[] clanRoleNames;

   // Game screen and HUD.
   public static String respawnLabel;
   public static String respawnAltLabel;
   public static String respawnExtraLabel;
   public static String mainButtonLabel;
   public static String overpowerLabel;
   public static String interactLabel;
   public static String zoneLabel;
   public static String removeFlagLabel;
   public static String flagMenuTitle;
   public static String chatHint;
   public static String chatHintOpen;
   public static String daySuffix;
   public static String LABEL_BUFF_MAIN;
   public static String LABEL_BUFF_SECOND;
   public static String EMPTY_TEXT;
   public static String HIDE_TEXT;
   public static String DONE_TEXT;
   public static String objectCall;
   /**
    * Although TALK_LINES has an upper-case name, it is not final. Both the array reference and its
    * entries can be replaced at run time, and readers see whichever array is current.
    */
   public static String[] TALK_LINES;
   public static String viewInfo;

   // Chat times (MathUtil.formatTimeAgo).
   public static String minutesText;
   public static String hoursText;
   public static String daysText;
   public static String longAgoText;

   // Settings.
   public static String groupLabel1;
   public static String groupLabel2;
   public static String groupLabel3;
   /** One label per settings row, 8 rows. */
   public static String[] rowLabels;

   // World map.
   public static String travelButton;
   /**
    * scoreUnit is a single text, separate from the worldMapMessages array that follows, so each
    * one needs its own assignment.
    */
   public static String scoreUnit;
   public static String[] worldMapMessages;

   // Scenes: login, character creation, the guide.
   /** Login scene lines, [speaker 0 to 3][line 0 to 2]. */
   public static String[][] randomMessages;
   public static String nameDialogTitle;
   public static String[] npcNames;
   public static String[] labels;
   public static String avatarName;
   public static String[] tutorialTexts;
   /**
    * heroLines, npcLines, charALines and charBLines are independent arrays. Code that walks
    * several of them with one index relies on the locale giving them matching lengths.
    */
   public static String[] heroLines;
   public static String[] npcLines;
   public static String[] charALines;
   public static String[] charBLines;
   public static String[] npcChatter;
   public static String[] monsterChatter;
   /** One line per hero on offer, 0 to 3. */
   public static String[] monsterIntros;

   // Not text.
   public static SpriteSheet[] buttonNormal;
   public static SpriteSheet[] buttonPressed;
   /**
    * The Font type comes from app.util, and the locale sets this field along with the texts.
    * Before that it is null, so chat input built earlier has no font to draw with.
    */
   public static Font inputFont;
   /**
    * A plain int with no initializer, so it reads 0 until the locale sets it. Any layout computed
    * before then would give the header no height.
    */
   public static int headerHeight;
}
