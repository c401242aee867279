package app.ui;

/**
 * Fills every Strings field for one locale. Most text is Vietnamese; the entries from chooseText
 * on are English. The literals hold Vietnamese letters, so the compiler must read this file in the
 * encoding it is saved in.
 */
public class LocaleStrings extends Strings {

   public LocaleStrings() {
      this.deadText = "Chết rồi...!";
      this.registerText = "Đăng ký";
      this.doneText = "Xong";
      // Five menu entries. Reordering or shortening any array here changes which text an index
      // selects.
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
      // Seven class filter labels.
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
      // skillTypesA and skillTypesB hold the same five labels as separate arrays, so changing one
      // leaves the other as is.
      this.skillTypesA = new String[]{"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA"};
      this.skillTypesB = new String[]{"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA"};
      this.retryText = "Thử lại";
      this.disconnectedText = "Mất kết nối...!";
      this.unequipText = "Tháo";
      this.addPointsText = "Cộng Điểm";
      this.hotkeyText = "Phím tắt";
      this.shopBuy = "Mua";
      this.shopSell = "Bán";
      this.takeOutText = "Lấy ra";
      this.putInText = "Cất vào";
      this.useText = "Sử dụng";
      this.discardText = "Vứt bỏ";
      // Twenty-eight map names, at indexes 0 to 27.
      this.mapNames = new String[]{"Làng Sơn Thần", "Boss Quỷ Rồng", "Núi Lửa", "Tháp Trời", "Boss Thần Núi", 
                                   "Núi Sơn Thần 1", "Vực Thẳm", "Chiến Trường", "Mộ Rồng", "Núi Sơn Thần 2", 
                                   "Làng Đại Thụ", "Boss Chăm Pa", "Rừng Hoang Sơ", "Vịnh Quái Thú", "Nghĩa Địa", 
                                   "Vịnh Quái Thú 2", "Chăm Pa 2", "Boss Quỷ Rừng", "Chăm Pa", "Boss Thủy Quái", 
                                   "Thành Mặt Trời", "Đấu Trường", "Vương Quốc Rồng", "Boss Quỷ Biển", "Thủy Cung 1", 
                                   "Thủy Cung 2", "Con Tàu Ma", "Làng Thủy Thần"};
      // Five character names.
      this.characterNames = new String[]{"Mị Nương", "Vua Hùng", "Sơn Tinh", "Thủy Tinh", "Ốc sên"};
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
      // Placeholders sized 3, and 2 by 2.
      this.blankRow = new String[]{"", "", ""};
      this.blankGrid = new String[][]{{"", ""}, {"", ""}};
   }
}
