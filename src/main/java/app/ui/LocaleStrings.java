/*
 * Sets every text field in one constructor, in three stages: literals first, then copies of fields
 * assigned above under other names, then the members read from GameHud and Font. Each copy must
 * come after the field it reads, since a field read before this constructor sets it still holds
 * whatever value it had before. A copy takes the reference once, so assigning okText later does
 * not change ok. An array copied by reference, such as labels from npcNames, is the same array, so
 * changing an element through one changes the other.
 */
package app.ui;

import app.battle.GameHud;
import app.util.Font;

/**
 * Fills every Strings field for one locale. Most text is Vietnamese; the entries from chooseText
 * to blankGrid are English. The last block gives the names that callers use for an entry above
 * that entry's text, and sets the members that are not text. The literals hold Vietnamese letters,
 * so the compiler must read this file in the encoding it is saved in.
 */
public class LocaleStrings extends Strings {

   public LocaleStrings() {
      this.deadText = "Chết rồi...!";
      this.registerText = "Đăng ký";
      this.doneText = "Xong";
      // The five menu commands, in order: register, chest, choose flag, chat and exit.
      this.menuCommands = new String[]{"Đăng ký", "Rương", "Chọn cờ", "Chat", "Thoát"};
      this.declineText = "Từ chối";
      this.challengeText = "Thách đấu";
      this.buyText = "Mua";
      this.sellText = "Bán";
      this.itemsText = "Vật phẩm";
      this.notExistText = "không tồn tại";
      this.removeFlagText = "Tháo cờ";
      this.changeFlagText = "Đổi cờ";
      this.dodgeText = "Né đòn";
      this.questText = "Nhiệm vụ";
      this.cancelText = "Hủy";
      this.completeText = "hoàn thành";
      this.showText = "Hiển thị";
      this.loginMessage = "Đang đăng nhập. Vui lòng chờ.";
      this.dataErrorMessage = "Lấy dữ liệu thất bại vui lòng thử lại.";
      this.logoutText = "Đăng xuất";
      this.nextText = "Tiếp";
      this.receiveText = "Nhận";
      this.giveBackText = "Trả";
      this.waitText = "Vui lòng chờ.";
      this.npcShort = "Nv";
      this.mainText = "Chính";
      this.subText = "Phụ";
      this.dailyText = "Hằng Ngày";
      this.repeatText = "Lặp";
      this.canReceiveText = "có thể nhận";
      this.pointsText = "Điểm";
      this.lockText = "Khóa";
      this.levelShort = "Lv";
      // Seven filters: all; then hunter, archer, swordsman and mage; then male and female.
      // gradeLabels follows only the first five.
      this.classFilters = new String[]{"Tất cả", "Thợ Săn", "Cung Thủ", "Kiếm Sĩ", "Pháp Sư", "Trai", "Gái"};
      this.gemText = "ngọc";
      this.coinText = "đồng";
      this.quantityWord = "số lượng";
      this.quantityLabel = "Số lượng";
      this.newSkillText = "Chiêu thức mới";
      this.damageText = "Sát thương";
      this.mpCostText = "MP hao tổn";
      this.rangeText = "Phạm vi";
      this.targetCountText = "Số mục tiêu";
      this.splashRangeText = "Phạm vi lan";
      this.cooldownText = "Thời gian hồi";
      this.skillText = "Chiêu thức";
      // skillTypesA and skillTypesB hold the same five English names in two separate arrays, so
      // changing an element of one leaves the other as it is.
      this.skillTypesA = new String[]{"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA"};
      this.skillTypesB = new String[]{"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA"};
      this.retryText = "Thử lại";
      this.disconnectedText = "Mất kết nối...!";
      this.unequipText = "Tháo";
      this.addPointsText = "Cộng Điểm";
      this.hotkeyText = "Phím tắt";
      // shopBuy and shopSell repeat the words of buyText and sellText as their own literals, not
      // as copies of those fields.
      this.shopBuy = "Mua";
      this.shopSell = "Bán";
      this.takeOutText = "Lấy ra";
      this.putInText = "Cất vào";
      this.useText = "Sử dụng";
      this.discardText = "Vứt bỏ";
      // 28 place names, at indices 0 to 27.
      this.mapNames = new String[]{"Làng Sơn Thần", "Boss Quỷ Rồng", "Núi Lửa", "Tháp Trời", "Boss Thần Núi", 
                                   "Núi Sơn Thần 1", "Vực Thẳm", "Chiến Trường", "Mộ Rồng", "Núi Sơn Thần 2", 
                                   "Làng Đại Thụ", "Boss Chăm Pa", "Rừng Hoang Sơ", "Vịnh Quái Thú", "Nghĩa Địa", 
                                   "Vịnh Quái Thú 2", "Chăm Pa 2", "Boss Quỷ Rừng", "Chăm Pa", "Boss Thủy Quái", 
                                   "Thành Mặt Trời", "Đấu Trường", "Vương Quốc Rồng", "Boss Quỷ Biển", "Thủy Cung 1", 
                                   "Thủy Cung 2", "Con Tàu Ma", "Làng Thủy Thần"};
      // Character names per wedding scene: the first scene shows no names, the second five.
      this.characterNames = new String[][]{{}, {"Mị Nương", "Vua Hùng", "Sơn Tinh", "Thủy Tinh", "Ốc sên"}};
      this.confirm = "Xác nhận";
      this.accept = "Đồng ý";
      this.PREV = "Trước";
      // skip holds view stall, and status below holds discard, the same words as discardText.
      this.skip = "Xem sạp";
      this.info = "Thông tin";
      this.detail = "Chi tiết";
      this.status = "Vứt bỏ";
      this.helpText = "Trợ giúp";
      this.actionLabel = "Chọn";
      this.listTitle = "Danh sách";
      this.optionsTitle = "Tùy chọn";
      this.closeTabText = "Đóng";
      this.emptyLabel = "";
      this.emptyText = "";
      this.waitingText = "Đang chờ...";
      this.loadingText = "Đang tải...";
      this.readyText = "Sẵn sàng";
      this.sendingNotice = "Đang gửi...";
      this.connectingText = "Đang kết nối...";
      // defaultLaunchParam is the message that the server cannot be reached; MENU_DIALOG copies it
      // further down.
      this.defaultLaunchParam = "Không thể kết nối máy chủ.";
      this.loginTitle = "Đăng nhập tài khoản này?";
      // usernameText reads play now, passwordText reads account, and passwordFilledText reads
      // change account.
      this.usernameText = "Chơi ngay";
      this.passwordText = "Tài khoản";
      this.passwordFilledText = "Đổi tài khoản";
      // serverName is the text 1, not a number.
      this.serverName = "1";
      this.serverText = "Máy chủ";
      this.registerAccountHint = "Hãy đăng ký tài khoản để giữ nhân vật.";
      this.passwordMismatch = "Mật khẩu không khớp.";
      this.invalidPhone = "Số điện thoại không hợp lệ.";
      this.invalidEmail = "Email không hợp lệ.";
      this.invalidNumber = "Số không hợp lệ.";
      // The account is a phone number or an email, the two cases that invalidPhone and
      // invalidEmail report on.
      this.accountDialogText = "Tài khoản là số điện thoại hoặc email.";
      this.accountDialogCaption = "Đăng ký tài khoản";
      this.accountOptionPrimary = "Tài khoản";
      this.accountOptionSecondary = "Mật khẩu";
      this.accountOptionTertiary = "Nhập lại mật khẩu";
      this.multiInputTitle = "Kiểm duyệt tài khoản";
      this.multiInputButton = "Gửi";
      // The seven personal details, in order: full name, date of birth, ID card number, date of
      // issue, place of issue, address and phone number.
      this.menuItem1 = "Họ tên";
      this.menuItem2 = "Ngày sinh";
      this.menuItem3 = "Số CMND";
      this.menuItem4 = "Ngày cấp";
      this.menuItem5 = "Nơi cấp";
      this.menuItem6 = "Địa chỉ";
      this.menuItem7 = "Số điện thoại";
      this.logoutConfirm = "Bạn có muốn đăng xuất?";
      // Nine quick menu items, ids 0 to 8.
      this.quickMenuLabels = new String[]{"Đăng ký", "Hành trang", "Chiêu thức", "Nội tại", "Nhiệm vụ", "Chat", "Đăng xuất", 
                                          "Cài đặt", "Bang hội"};
      this.tabInventory = "Hành trang";
      this.tabEquip = "Trang bị";
      this.tabUnitLimits = "Chỉ số";
      this.tabActiveSkills = "Chủ động";
      this.tabPassiveSkills = "Bị động";
      this.tabClanInventory = "Kho bang";
      this.tabChest = "Rương";
      this.tabClanMembers = "Thành viên";
      this.tabClanHistory = "Nhật ký";
      this.tabShop = "Cửa hàng";
      this.equipLabel = "Sử dụng";
      this.sellOneLabel = "Bán";
      // SELL_DIALOG reads selling, with a trailing ellipsis.
      this.SELL_DIALOG = "Đang bán...";
      this.allLabel = "Tất cả";
      this.autoPotionLabel = "Tự dùng";
      this.onLabel = "Bật";
      this.offLabel = "Tắt";
      this.placeLabel = "Gắn phím tắt";
      // removeLabel copies info, so it reads information.
      this.removeLabel = this.info;
      this.transferTitle = "Vứt bỏ vật phẩm này?";
      this.useConfirmTitle = "Sử dụng vật phẩm này?";
      this.titlePrefix = "Nhập";
      this.cost = "Giá:";
      this.prefixLabel = "Bang";
      this.rowLabel = "Cấp";
      this.bonusHeader = "Mô tả";
      this.durationLabel = "trong";
      this.gainLabel = "Tăng";
      this.gainSuffix = "điểm";
      this.expLabel = "Kinh nghiệm";
      // Indexed by the class an item is made for, as in classFilters.
      this.gradeLabels = new String[]{"Dành cho mọi nghề", "Dành cho Thợ Săn", "Dành cho Cung Thủ", "Dành cho Kiếm Sĩ", 
                                      "Dành cho Pháp Sư"};
      // Index 0 adds nothing, 1 reads activated and 2 reads not activated.
      this.typeLabels = new String[]{"", "(kích hoạt)", "(chưa kích hoạt)"};
      this.MSG_SELECT_OPTION = "Chọn vật phẩm";
      this.MSG_NO_TARGET = "Không có vật phẩm phù hợp.";
      this.MSG_HP_FULL = "HP đã đầy.";
      this.MSG_MP_FULL = "MP đã đầy.";
      this.firstMenuTitle = "Mua vật phẩm";
      this.secondMenuTitle = "Thông tin";
      this.shopOpen = "Mở sạp";
      this.shopClose = "Đóng sạp";
      this.shopCollect = "Nhận tiền";
      this.shopMessage = "Lời rao";
      this.shopMessagePrompt = "Nhập lời rao";
      this.shopEmpty = "Chưa có vật phẩm.";
      this.shopNoItems = "Không có vật phẩm để bán.";
      // Three lines: someone already sells here, find another place, and don't push.
      this.vendorNearbyLines = new String[]{"Chỗ này có người bán rồi!", "Tìm chỗ khác đi!", "Đừng chen lấn!"};
      this.notEnoughGold = "Không đủ vàng.";
      this.primaryTabText = "Nâng cấp";
      this.nextLevelTitle = "Cấp tiếp theo";
      this.maybeItemsTitle = "Có thể nhận được";
      this.labelTalk = "Nói chuyện";
      this.labelVisit = "Tìm đến";
      this.labelCollect = "Thu thập";
      this.labelCraft = "Chế tạo";
      this.clanHomeTitle = "Bang hội";
      this.descriptionLabel = "Giới thiệu";
      this.donate = "Đóng góp";
      this.donateLabel = "Đóng góp";
      this.donateSecondLabel = "Góp vàng";
      // noJoinTokensText reads not enough gold, the same words as notEnoughGold; noLeaveTokensText
      // reads not enough coins.
      this.noJoinTokensText = "Không đủ vàng.";
      this.noLeaveTokensText = "Không đủ đồng.";
      this.createClanTitle = "Giới thiệu bang hội";
      this.joinTitle = "Nhập số vàng";
      this.changeSlogan = "Đổi khẩu hiệu";
      // viewLabel reads hand over the post, donateDialogTitle asks whether to hand over clan
      // leader, kickLabel reads demote and kickConfirmPrefix reads expel.
      this.viewLabel = "Nhường chức";
      this.donateDialogTitle = "Nhường chức bang chủ?";
      this.kickLabel = "Giáng chức";
      this.kickConfirmPrefix = "Đuổi";
      // Clan ranks by code: 0 to 3, and -1.
      this.KIND_MELEE = "Bang chủ";
      this.KIND_RANGED = "Phó bang";
      this.KIND_MAGIC = "Trưởng lão";
      this.KIND_SUMMON = "Thành viên";
      this.KIND_NONE = "Chờ duyệt";
      // In order: back to the village, revive, and revive now.
      this.respawnLabel = "Về làng";
      this.respawnAltLabel = "Hồi sinh";
      this.respawnExtraLabel = "Hồi sinh ngay";
      this.mainButtonLabel = "Chức năng";
      this.overpowerLabel = "Bộc phá";
      this.interactLabel = "Tương tác";
      this.zoneLabel = "Khu";
      this.flagMenuTitle = "Chọn cờ";
      this.chatHint = "Chạm để chat";
      this.chatHintOpen = "Chat thế giới";
      // daySuffix has a space on both sides, minutesText and hoursText have one in front, and
      // daysText has none.
      this.daySuffix = " ngày ";
      this.LABEL_BUFF_MAIN = "Mục tiêu";
      this.LABEL_BUFF_SECOND = "Tấn công";
      this.EMPTY_TEXT = "";
      this.HIDE_TEXT = "";
      this.objectCall = "Cứu với!";
      this.TALK_LINES = new String[]{"Chào bạn!", "Hôm nay trời đẹp quá!", "Bạn cần giúp gì không?"};
      this.viewInfo = "Xem thông tin";
      this.minutesText = " phút";
      this.hoursText = " giờ";
      this.daysText = "ngày";
      this.longAgoText = "Lâu rồi";
      this.groupLabel1 = "Chung";
      this.groupLabel2 = "Âm thanh";
      this.groupLabel3 = "Khác";
      // Eight settings rows, in the order of SettingsScreen.itemPositions.
      this.rowLabels = new String[]{"Lọc vật phẩm", "Chiều rộng", "Chiều cao", "Nhạc nền", "Hiệu ứng", "Âm thanh", 
                                    "Gỡ lỗi", "Nút góc"};
      this.travelButton = "Đi";
      this.scoreUnit = "điểm";
      // Pieces of the world map messages: 0 and 1 for a place that cannot be reached, 2 for the
      // current place, 3 and 4 for the travel question.
      this.worldMapMessages = new String[]{"Không thể dịch chuyển đến", "Hãy tự đi đến đó", "Bạn đang ở", "Bạn muốn đến", 
                                           "tốn"};
      // Login scene lines, one row per speaker: Mị Nương, Vua Hùng, Sơn Tinh, Thủy Tinh.
      this.randomMessages = new String[][]{{"Hai chàng đừng đánh nhau nữa!", "Ai sẽ cưới được ta đây?", "Cha ơi!"}, 
                                           {"Ai đến trước sẽ cưới được con ta!", "Hay lắm!", "Cố lên!"}, 
                                           {"Ta dời non dựng núi!", "Mị Nương là của ta!", "Lui về đi!"}, 
                                           {"Ta hô mưa gọi gió!", "Nước dâng lên!", "Ta không bỏ cuộc!"}};
      this.nameDialogTitle = "";
      // Seven NPC names; index 5 is the world map guide and 6 the helper who shows tips.
      this.npcNames = new String[]{"Mị Nương", "Vua Hùng", "Sơn Tinh", "Thủy Tinh", "Ốc sên", "Người dẫn đường", "Ông Bụt"};
      // Eight tutorial texts of the character creation scene, in the order they appear.
      this.tutorialTexts = new String[]{"Ngày xưa, Vua Hùng có người con gái tên Mị Nương.", "Bỗng có một con quái vật xuất hiện.", 
                                        "Con gái ta thật giỏi võ!", "Ngày kén rể đã đến.", "Sơn Tinh và Thủy Tinh cùng đến cầu hôn.", 
                                        "Theo sau họ là bốn dũng sĩ.", "Hãy chọn một dũng sĩ.", "Hãy đặt tên cho dũng sĩ của bạn."};
      this.heroLines = new String[]{"Hừ, chạy mất rồi!", "Muốn cưới ta, hãy thắng ta trước!", "Hãy luyện tập thêm rồi quay lại!", 
                                    "Đứng lại!", "Chịu thua đi!"};
      this.npcLines = new String[]{"Vua Hùng muốn kén rể cho Mị Nương.", "Ai thắng sẽ được cưới Mị Nương!", "Dừng tay!"};
      this.charALines = new String[]{"Ta là Sơn Tinh, đến cầu hôn Mị Nương!", "Ta dời non dựng núi!"};
      this.charBLines = new String[]{"Ta là Thủy Tinh, Mị Nương phải là của ta!", "Ta hô mưa gọi gió!"};
      this.npcChatter = new String[]{"Hừ!", "Ngươi không thắng nổi ta đâu!", "Cứ chờ đấy!"};
      this.monsterChatter = new String[]{"Chọn ta đi!", "Ta mạnh hơn đấy!", "Đừng chọn nó!"};
      // One line per hero on offer: the archer, the hunter, the swordsman and the mage.
      this.monsterIntros = new String[]{"Ta bắn rất xa!", "Ta săn rất giỏi!", "Kiếm của ta rất sắc!", "Phép thuật của ta rất mạnh!"};
      // unitDay, unitHour and unitMinute are singular words only.
      this.chooseText = "Choose";
      this.unitDay = "day";
      this.unitHour = "hour";
      this.unitMinute = "minute";
      this.backText = "Back";
      this.cancelLabel = "Cancel";
      this.exitPrompt = "Do you want to exit ?";
      this.enterUsername = "Please enter your username.";
      this.enterPassword = "Please enter your password.";
      this.nameTooLong = "Name must less 8 characters.";
      this.enableText = "Enable";
      this.disableText = "Disable";
      this.aboutText = "About";
      this.lowGraphics = "Low Graphics";
      this.exitText = "Exit";
      this.forgotPassword = "Forgot Password";
      this.okText = "Ok";
      this.soundSettings = "Sound Settings";
      this.serverPrefix = "Server ";
      this.closeText = "Close";
      this.priceText = "Price";
      this.chatText = "Chat";
      this.deleteText = "Delete";
      this.namePrompt = "What is your name?";
      this.usernameLabel = "Username";
      this.passwordLabel = "Password";
      this.loginText = "Login";
      this.menuText = "Menu";
      this.selectText = "Select";
      this.yesText = "Yes";
      this.noText = "No";
      this.newGameText = "New Game";
      this.continueText = "Continue";
      this.signInText = "Sign In";
      this.changeAccountText = "Change Account";
      // blankRow holds three empty strings, and blankGrid holds two rows of two.
      this.blankRow = new String[]{"", "", ""};
      this.blankGrid = new String[][]{{"", ""}, {"", ""}};
      // Other names for the entries above.
      this.ok = this.okText;
      this.OK = this.okText;
      this.okLabel = this.okText;
      this.labelOk = this.okText;
      this.cancel = this.cancelText;
      this.CANCEL = this.cancelText;
      this.labelCancel = this.cancelLabel;
      this.close = this.closeText;
      this.CLOSE = this.closeText;
      this.closeLabel = this.closeText;
      this.closeButton = this.closeText;
      this.back = this.backText;
      this.labelBack = this.backText;
      this.select = this.selectText;
      this.LABEL_SELECT = this.selectText;
      // LABEL_MENU copies unequipText, so it reads remove, while menuLabel and menuTitle take
      // menuText.
      this.LABEL_MENU = this.unequipText;
      this.menuLabel = this.menuText;
      this.menuTitle = this.menuText;
      this.NEXT = this.nextText;
      this.labelNext = this.nextText;
      this.exit = this.exitText;
      this.retry = this.retryText;
      this.help = this.helpText;
      // buy copies info, as chatLabel further down does, so both read information.
      this.buy = this.info;
      this.SELL = this.sellText;
      this.moreOptionsTitle = this.optionsTitle;
      this.pleaseWait = this.waitText;
      this.waitMessage = this.waitText;
      // labelOpen copies waitText, so it reads please wait.
      this.labelOpen = this.waitText;
      this.loggingInText = this.loginMessage;
      this.defaultGlobalMessage = this.disconnectedText;
      this.TIMEOUT_DIALOG = this.dataErrorMessage;
      this.MENU_DIALOG = this.defaultLaunchParam;
      this.usernameHint = this.usernameLabel;
      this.passwordHint = this.passwordLabel;
      this.register = this.registerText;
      this.tabQuest = this.questText;
      this.tabClanChat = this.chatText;
      this.useLabel = this.useText;
      // sellLabel copies useText, so it reads the same as useLabel; tooltipLabel reads put up for
      // sale.
      this.sellLabel = this.useText;
      this.sellAmountTitle = this.sellText;
      this.sellAmountSubtitle = this.quantityWord;
      this.tooltipLabel = "Bày bán";
      this.moveInLabel = this.putInText;
      this.moveOutLabel = this.takeOutText;
      this.countLabel = this.quantityWord;
      this.levelLabel = this.levelShort;
      this.levelPrefix = this.levelShort;
      this.noteLabel = this.lockText;
      this.shopCommandLabel = this.buyText;
      this.buyPromptStart = this.buyText;
      this.buyPromptEnd = this.quantityWord;
      // shopInfo reads put back.
      this.shopInfo = "Cất lại";
      this.secondaryTabText = this.hotkeyText;
      this.commandMenuTitle = this.skillText;
      // Skill rows, in the order Skill2 adds them: the mana a cast takes, its cooldown, its reach
      // and the reach of its effect.
      this.costGoldLabel = this.mpCostText;
      this.costTimeLabel = this.cooldownText;
      this.costManaLabel = this.rangeText;
      this.maxLevelLabel = this.splashRangeText;
      // maxCountLabel takes the target count text.
      this.maxCountLabel = this.targetCountText;
      this.quest = this.questText;
      this.questCommandLabel = this.detail;
      this.questDialogTitle = this.questText;
      // The two halves read quest and can be received.
      this.receivableHeaderStart = this.questText;
      this.receivableHeaderEnd = this.canReceiveText;
      // A quest is taken with labelBegin and handed in with labelClose.
      this.labelBegin = this.receiveText;
      this.labelClose = this.giveBackText;
      // memberLabel copies the clan leader rank, donateOneLabel and donateTwoLabel copy the next
      // two ranks, and clanRoleNames holds those three in rank order.
      this.memberLabel = this.KIND_MELEE;
      this.coinsLabel = this.coinText;
      this.donateOneLabel = this.KIND_RANGED;
      this.donateTwoLabel = this.KIND_MAGIC;
      this.clanRoleNames = new String[]{this.KIND_MELEE, this.KIND_RANGED, this.KIND_MAGIC};
      // promoteLabel copies accept, which reads agree, and demoteLabel copies declineText, which
      // reads refuse.
      this.promoteLabel = this.accept;
      this.demoteLabel = this.declineText;
      this.chatLabel = this.info;
      this.removeFlagLabel = this.removeFlagText;
      this.DONE_TEXT = this.doneText;
      // labels and npcNames are the same array, and avatarName copies its last name, at index 6.
      this.labels = this.npcNames;
      this.avatarName = this.npcNames[6];
      // Members that are not text: the small button sprites that GameHud loads (index 0 stays
      // empty), the font of text inputs, and the height of a dialog's header bar.
      this.buttonNormal = GameHud.skillIcons;
      this.buttonPressed = GameHud.focusIcons;
      this.inputFont = Font.FontMetrics;
      this.headerHeight = 20;
   }
}
