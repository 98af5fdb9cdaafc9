/*
 * Holds the app's shared constants: stored-setting key strings for the brightness bar, the three
 * edge bars and the four corners, a few fixed colours and ids, and two label tables, one Korean
 * and one English, indexed by action number 0 to 58. Each get method picks a table by the isKo
 * flag. It then either returns the table whole or builds a new array from chosen indices in a
 * fixed display order, so a list position often differs from the action number it shows. Every
 * field is public, static and not final, so any code can reassign one at run time and all readers
 * see the change.
 */
package com.app.skillist.gesturebar.etc;

public class GestureSettingKeys {

    public static int pauseNotificationId = 24758364;
    public static int seedSecondary = 46545213;
    // Default colours before version 51: the bottom, left and right bars and bottom corners, and
    // the brightness bar and top corners.
    public static int legacyBarColor = 1778362150;
    public static int legacyTopColor = 1901315132;

    // Color
    public static int colorBlack = 0xff000000;
    public static int colorWhite = 0xffffffff;
    public static int colorWhiteAlt = 0xffffffff;


    public static int defaultBorderSize = 2;

	// Setting Prefs
	public static String settingsPrefsName = "setting";
	
	// Setting Keys
	public static String versionKey = "version";
	public static String versionCodeKey = "versionCode";
	/**
	 * There is one disable key per area (the brightness bar, the app as a whole, three edge bars
	 * and four corners), so each area can be switched off on its own.
	 */
	public static String disableBrightnessBarKey = "disableBrightnessBar";
	public static String disableApplicationKey = "disableApplication";
	public static String disableBottomBarKey = "disableBottomBar";
	public static String disableLeftBarKey = "disableLeftBar";
	public static String disableRightBarKey = "disableRightBar";
	public static String disableTopLCornerKey = "disableTopLCorner";
	public static String disableTopRCornerKey = "disableTopRCorner";
	public static String disableBottomLCornerKey = "disableBottomLCorner";
	public static String disableBottomRCornerKey = "disableBottomRCorner";
	public static String openCountKey = "openCount";
	public static String databaseName = "Gesture_Bar.DB";
	public static String waitTimeLevelKey = "waitTimeLevel";
    public static String vibrationLevelKey = "vibrationLevel";
    public static String fullScreenHideKey = "fullScreenHide";


    public static String touchPriorityModeKey = "touchPriorityMode";
    public static String touchPriorityMode2Key = "touchPriorityMode2";
    public static String actionToastKey = "actionToast";


    public static String removeNavBarKey = "removeNavBar";
    /**
     * Korean action labels, where an entry's index is its action number. actionLabelsEn must keep
     * the same length and order (59 entries, 0 to 58), because every getter below reads whichever
     * table is chosen with the same hard-coded indices.
     */
    static String[] actionLabelsKo = {
            "없음",                             // 0
            "홈",                               // 1
            "최근 앱 목록",                     // 2
            "뒤로가기",                         // 3
            "화면 분할 (7.0+)",                 // 4
            "이전 어플리케이션 (7.0+)",         // 5
            "상단바 열기",                      // 6
            "빠른 설정",                        // 7
            "전원 메뉴 (6.0+)",                   // 8
            "손전등 전환",                      // 9
            "화면 끄기 (비밀번호)",             // 10
            "투명화 (6.0+)",                      // 11
            "1초 일시정지",                     // 12
            "10초 일시정지",                    // 13
            "어플리케이션",                     // 14
            "바로가기",                         // 15
            "와이파이 전환",                     // 16
            "블루투스 전환",                     // 17
            "동기화 전환",                       // 18
            "벨소리 / 진동",                    // 19
            "미디어 소리 조절 창",              // 20
            "미디어 소리 증가",                 // 21
            "미디어 소리 감소",                 // 22
            "회전 전환",                        // 23
            "음성 명령",                        // 24
            "글자로 인터넷 검색",               // 25
            "음성으로 인터넷 검색",             // 26
            "모든 Gesture Bar 일시정지",        // 27
            "미디어 소리 최대",                 // 28
            "미디어 소리 최소",                 // 29
            "(미디어) 재생 / 일시정지",         // 30
            "(미디어) 정지",                    // 31
            "(미디어) 이전으로",                // 32
            "(미디어) 다음으로",                // 33
            "키보드 선택",                      // 34
            "모든 Gesture Bar 투명화 (6.0+)",     // 35
            "스크린 샷 (5.0+)",                  // 36
            "자동 밝기",                        // 37
            "와이파이 전환 <알림>",             // 38
            "블루투스 전환 <알림>",             // 39
            "동기화 전환 <알림>",               // 40
            "벨소리 / 진동 <알림>",             // 41
            "회전 전환 <알림>",                 // 42
            "손전등 전환 <알림>",               // 43
            "미디어 소리 증가 <알림>",          // 44
            "미디어 소리 감소 <알림>",          // 45
            "3초 일시정지",                     // 46
            "제어 센터",                        // 47
            "자동 밝기 전환",                   // 48
            "자동 밝기 전환 <알림>",            // 49
            "미디어 소리 최대 <알림>",          // 50
            "미디어 소리 최소 <알림>",          // 51
            "비행기 모드 설정 화면",            // 52
            "WiFi(컨트롤 센터)",                // 53
            "블루투스(컨트롤 센터)",            // 54
            "동기화(컨트롤 센터)",              // 55
            "화면 끄기 (지문) - 베타",          // 56
            "회전(컨트롤 센터)",                // 57
            "Immersive Mode 전환"               // 58
    };
    /**
     * English labels, entry for entry with actionLabelsKo. A new action has to be appended to both
     * tables at the same index, since a hard-coded index past the end of either table throws
     * ArrayIndexOutOfBoundsException.
     */
    static String[] actionLabelsEn = {
            "None",                             // 0
            "Home",                             // 1
            "Recent Apps",                      // 2
            "Back",                             // 3
            "Split Screen (7.0+)",              // 4
            "Previous App (7.0+)",              // 5
            "Expand StatusBar",                 // 6
            "Quick Setting",                    // 7
            "Power Menu (6.0+)",                // 8
            "Torch Toggle",                      // 9
            "Screen Off (PIN)",                  // 10
            "Transparent (6.0+)",                // 11
            "1 Second Pause",                    // 12
            "10 Seconds Pause",                  // 13
            "Application",                       // 14
            "Shortcut",                          // 15
            "WiFi Toggle",                       // 16
            "Bluetooth Toggle",                  // 17
            "Sync Toggle",                       // 18
            "RING / VIBRATE",                    // 19
            "Media Volume Bar",                  // 20
            "Media Volume Up",                   // 21
            "Media Volume Down",                 // 22
            "Auto Rotate Toggle",                // 23
            "Voice Command",                     // 24
            "Text Web Search",                   // 25
            "Voice Web Search",                  // 26
            "All Gesture Bar Pauses",            // 27
            "Media Volume Max",                  // 28
            "Media Volume Min",                  // 29
            "(Media) Play / Pause Toggle",       // 30
            "(Media) Stop",                      // 31
            "(Media) Previous",                  // 32
            "(Media) Next",                      // 33
            "Change Keyboard",                   // 34
            "All Gesture Bar Transparent (6.0+)",  // 35
            "Screen Shot (5.0+)",                // 36
            "Auto Brightness",                   // 37
            "WiFi Toggle <Toast>",               // 38
            "Bluetooth Toggle <Toast>",          // 39
            "Sync Toggle <Toast>",               // 40
            "RING / VIBRATE <Toast>",            // 41
            "Auto Rotate Toggle <Toast>",        // 42
            "Torch Toggle <Toast>",              // 43
            "Media Volume Up <Toast>",           // 44
            "Media Volume Down <Toast>",         // 45
            "3 Seconds Pause",                   // 46
            "Control Center",                    // 47
            "Auto Brightness Toggle",            // 48
            "Auto Brightness Toggle <Toast>",    // 49
            "Media Volume Max <Toast>",          // 50
            "Media Volume Min <Toast>",          // 51
            "AirPlane Mode Screen",              // 52
            "WiFi(Control Center)",              // 53
            "Bluetooth(Control Center)",         // 54
            "Sync(Control Center)",              // 55
            "Screen Off (All) - Beta",           // 56
            "Rotate(Control Center)",            // 57
            "Immersive Mode Toggle"              // 58
    };

    /**
     * Returns the selected table itself rather than a copy, so a caller that writes into the
     * result changes the labels that every later call returns; position i is action number i.
     */
    public static String[] getActionNames(boolean isKo)
    {
        return isKo ? actionLabelsKo : actionLabelsEn;
    }

    /**
     * Builds a fresh 10-entry list of category headings. Positions 0, 3, 4 and 8 reuse action
     * labels 0, 14, 15 and 24, and the other positions are fixed strings written here for each
     * language, so editing those four action labels also changes these headings.
     */
    public static String[] getActionCategoryNames(boolean isKo)
    {
        return isKo ? new String[]{
                actionLabelsKo[0], "기본 동작", "전환 동작", actionLabelsKo[14], actionLabelsKo[15], "Gesture Bar 제어", "미디어 소리 제어", "미디어 제어", actionLabelsKo[24], "검색"
        } : new String[]{
                actionLabelsEn[0], "Normal Action", "Toggle Action", actionLabelsEn[14], actionLabelsEn[15], "Gesture Bar Control", "Media Volume Control", "Media Control", actionLabelsEn[24], "Web Search"
        };
    }

    /**
     * Returns 13 labels in display order: actions 1 to 8, then 56, 10, 34, 37 and 52. Position and
     * action number part ways after position 7; for example, position 8 shows label 56. Code that
     * turns a picked position back into an action must therefore use this same order.
     */
    public static String[] getMainActionNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[1], actionLabels[2], actionLabels[3], actionLabels[4], actionLabels[5], actionLabels[6], actionLabels[7], actionLabels[8], actionLabels[56], actionLabels[10], actionLabels[34], actionLabels[37], actionLabels[52]
        };
    }

    /**
     * Lists each toggle followed by its notification variant, in seven pairs: 16/38, 17/39, 18/40,
     * 9/43, 23/42, 19/41 and 48/49. Position 2k is the plain action and 2k+1 its variant; for
     * example, position 6 is action 9 and position 7 is action 43.
     */
    public static String[] getToggleActionNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[16], actionLabels[38], actionLabels[17], actionLabels[39], actionLabels[18], actionLabels[40], actionLabels[9], actionLabels[43], actionLabels[23], actionLabels[42], actionLabels[19], actionLabels[41], actionLabels[48], actionLabels[49]
        };
    }

    /**
     * Only the text and voice web search labels, actions 25 and 26, at positions 0 and 1.
     */
    public static String[] getWebSearchNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[25], actionLabels[26]
        };
    }

    /**
     * Puts the volume bar (action 20) first, then up, down, max and min, each followed by its
     * notification variant: 21/44, 22/45, 28/50 and 29/51, nine entries in all.
     */
    public static String[] getMediaVolumeNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[20], actionLabels[21], actionLabels[44], actionLabels[22], actionLabels[45], actionLabels[28], actionLabels[50], actionLabels[29], actionLabels[51]
        };
    }

    /**
     * Starts with the pause for every bar (27), then the 1, 3 and 10 second pauses (12, 46, 13) in
     * rising length, then the two transparency actions, 35 and 11.
     */
    public static String[] getGestureBarNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[27], actionLabels[12], actionLabels[46], actionLabels[13], actionLabels[35], actionLabels[11]
        };
    }

    /**
     * The four media actions, 30 to 33, are the only group here whose positions follow consecutive
     * action numbers.
     */
    public static String[] getMediaControlNames(boolean isKo)
    {
        String[] actionLabels = isKo ? actionLabelsKo : actionLabelsEn;

        return new String[]{
                actionLabels[30], actionLabels[31], actionLabels[32], actionLabels[33]
        };
    }

    public static String additionalGestureKey = "additional_gesture";
    public static String orderInfoKey = "orderInfo";


    public static String mainActivityName = "MainActivity";


    /**
     * Each prefix ends in a space, so joining one to a gesture label gives two separate words; for
     * example, topPrefix + singleTapLabel gives "Top Single Tap".
     */
    public static String topPrefix = "Top ";
    public static String bottomPrefix = "Bottom ";
    public static String leftPrefix = "Left ";
    public static String rightPrefix = "Right ";
    public static String topLeftPrefix = "Top Left ";
    public static String topRightPrefix = "Top Right ";
    public static String bottomLeftPrefix = "Bottom Left ";
    public static String bottomRightPrefix = "Bottom Right ";

    public static String accessibilityServiceName = "GestureAccessibilityService";

    public static String defaultGestureKey = "defaultGesture";
    /**
     * additionalGestureKey ("additional_gesture") and this key ("additionalGesture") are different
     * strings, so they address different stored entries and cannot stand in for each other.
     */
    public static String additionalGestureCamelKey = "additionalGesture";

    /**
     * Ten gesture labels: each of the four swipe directions has a plain form and an "& Wait" form,
     * plus single tap and long press.
     */
    public static String singleTapLabel = "Single Tap";
    public static String swipeUpLabel = "Swipe Up";
    public static String swipeDownLabel = "Swipe Down";
    public static String swipeLeftLabel = "Swipe Left";
    public static String swipeRightLabel = "Swipe Right";
    public static String longPressLabel = "Long Press";
    public static String swipeUpWaitLabel = "Swipe Up & Wait";
    public static String swipeDownWaitLabel = "Swipe Down & Wait";
    public static String swipeLeftWaitLabel = "Swipe Left & Wait";
    public static String swipeRightWaitLabel = "Swipe Right & Wait";

    /**
     * Per-area keys share one suffix pattern: Start, Color, Height, Width, PositionY, PositionX,
     * BorderColor and BorderSize, and the three edge bars also take a KeyboardHide key. A stored
     * value is found only by its exact key text, so a value saved under one spelling is not read
     * back under another.
     */
    public static String brightnessStartKey = "brightnessStart";
    public static String autoBrightnessKey = "autoBrightness";
    public static String brightnessSoftwareLevelKey = "brightnessSoftwareLevel";
    public static String brightnessColorKey = "brightnessColor";
    public static String brightnessHeightKey = "brightnessHeight";
    public static String brightnessWidthKey = "brightnessWidth";
    public static String brightnessPositionYKey = "brightnessPositionY";
    public static String brightnessPositionXKey = "brightnessPositionX";
    public static String brightnessBorderColorKey = "brightnessBorderColor";
    public static String brightnessBorderSizeKey = "brightnessBorderSize";


    public static String bottomStartKey = "bottomStart";
    public static String bottomBarKeyboardHideKey = "bottomBarKeyboardHide,";
    public static String bottomColorKey = "bottomColor";
    public static String bottomHeightKey = "bottomHeight";
    public static String bottomWidthKey = "bottomWidth";
    public static String bottomPositionYKey = "bottomPositionY";
    public static String bottomPositionXKey = "bottomPositionX";
    public static String bottomBorderColorKey = "bottomBorderColor";
    public static String bottomBorderSizeKey = "bottomBorderSize";
    
    public static String leftStartKey = "leftStart";
    public static String leftBarKeyboardHideKey = "leftBarKeyboardHide";
    public static String leftColorKey = "leftColor";
    public static String leftHeightKey = "leftHeight";
    public static String leftWidthKey = "leftWidth";
    public static String leftPositionYKey = "leftPositionY";
    public static String leftPositionXKey = "leftPositionX";
    public static String leftBorderColorKey = "leftBorderColor";
    public static String leftBorderSizeKey = "leftBorderSize";
    
    public static String rightStartKey = "rightStart";
    public static String rightBarKeyboardHideKey = "rightBarKeyboardHide";
    public static String rightColorKey = "rightColor";
    public static String rightHeightKey = "rightHeight";
    public static String rightWidthKey = "rightWidth";
    public static String rightPositionYKey = "rightPositionY";
    public static String rightPositionXKey = "rightPositionX";
    public static String rightBorderColorKey = "rightBorderColor";
    public static String rightBorderSizeKey = "rightBorderSize";

    /**
     * Corner keys replace Height, Width and the two positions with a single Size plus a Round
     * setting, and each corner also has its own KeyboardHide key.
     */
    public static String cornerTopLeftStartKey = "cornerTopLeftStart";
    public static String cornerTopLeftRoundKey = "cornerTopLeftRound";
    public static String cornerTopLeftKeyboardHideKey = "cornerTopLeftKeyboardHide";
    public static String cornerTopLeftColorKey = "cornerTopLeftColor";
    public static String cornerTopLeftSizeKey = "cornerTopLeftSize";
    public static String cornerTopLeftBorderColorKey = "cornerTopLeftBorderColor";
    public static String cornerTopLeftBorderSizeKey = "cornerTopLeftBorderSize";


    public static String cornerTopRightStartKey = "cornerTopRightStart";
    public static String cornerTopRightRoundKey = "cornerTopRightRound";
    public static String cornerTopRightKeyboardHideKey = "cornerTopRightKeyboardHide";
    public static String cornerTopRightColorKey = "cornerTopRightColor";
    public static String cornerTopRightSizeKey = "cornerTopRightSize";
    public static String cornerTopRightBorderColorKey = "cornerTopRightBorderColor";
    public static String cornerTopRightBorderSizeKey = "cornerTopRightBorderSize";

    public static String cornerBottomLeftStartKey = "cornerBottomLeftStart";
    public static String cornerBottomLeftRoundKey = "cornerBottomLeftRound";
    public static String cornerBottomLeftKeyboardHideKey = "cornerBottomLeftKeyboardHide";
    public static String cornerBottomLeftColorKey = "cornerBottomLeftColor";
    public static String cornerBottomLeftSizeKey = "cornerBottomLeftSize";
    public static String cornerBottomLeftBorderColorKey = "cornerBottomLeftBorderColor";
    public static String cornerBottomLeftBorderSizeKey = "cornerBottomLeftBorderSize";

    public static String cornerBottomRightStartKey = "cornerBottomRightStart";
    public static String cornerBottomRightRoundKey = "cornerBottomRightRound";
    public static String cornerBottomRightKeyboardHideKey = "cornerBottomRightKeyboardHide";
    public static String cornerBottomRightColorKey = "cornerBottomRightColor";
    public static String cornerBottomRightSizeKey = "cornerBottomRightSize";
    public static String cornerBottomRightBorderColorKey = "cornerBottomRightBorderColor";
    public static String cornerBottomRightBorderSizeKey = "cornerBottomRightBorderSize";
}
