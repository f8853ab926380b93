package com.dalvatra.lib.voyage;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int boom_view_enter = 2130771980;

    public static final int boom_view_exit = 2130771981;

    public static final int bottom_in = 2130771982;

    public static final int bottom_out = 2130771983;

    public static final int custom_dialog_bounce_animation = 2130771996;

    public static final int custom_dialog_bounce_animation_reverse = 2130771997;

    public static final int right_in = 2130772006;

    public static final int right_out = 2130772007;

    private anim() {
    }
  }

  public static final class attr {
    public static final int boomEditTextColor = 2130903127;

    public static final int editBoxGap = 2130903347;

    public static final int editBoxWindow = 2130903348;

    public static final int editBoxWindowChecked = 2130903349;

    public static final int editBoxWindowInputted = 2130903350;

    public static final int editLength = 2130903351;

    public static final int minGapWidth = 2130903636;

    public static final int showEditBoxWindow = 2130903751;

    public static final int webTitleBackground = 2130903936;

    public static final int webTitleMarginTop = 2130903937;

    private attr() {
    }
  }

  public static final class color {
    public static final int amountTextColor = 2131034139;

    public static final int buttonBackgroundNormalColor = 2131034157;

    public static final int buttonBackgroundPressedColor = 2131034158;

    public static final int buttonBackgroundStrokeColor = 2131034159;

    public static final int buttonBackgroundUnenabledColor = 2131034160;

    public static final int cancelButtonBackgroundColor = 2131034163;

    public static final int cancelButtonBackgroundPressedColor = 2131034164;

    public static final int cancelButtonBackgroundUnabledColor = 2131034165;

    public static final int cancel_text_color = 2131034166;

    public static final int cashierButtonPressedColor = 2131034171;

    public static final int cashierNoticeBackgroundColor = 2131034172;

    public static final int cashierNoticeStrokeColor = 2131034173;

    public static final int changeAccountColor = 2131034174;

    public static final int description_text_color = 2131034200;

    public static final int dialogInputHintColor = 2131034239;

    public static final int dialogTitleColor = 2131034240;

    public static final int dialogTitleColor2 = 2131034241;

    public static final int dividerColor = 2131034246;

    public static final int feed_type_account_back = 2131034249;

    public static final int feed_type_account_font = 2131034250;

    public static final int feed_type_bugreport_back = 2131034251;

    public static final int feed_type_bugreport_font = 2131034252;

    public static final int feed_type_other_back = 2131034253;

    public static final int feed_type_other_font = 2131034254;

    public static final int feed_type_performance_back = 2131034255;

    public static final int feed_type_performance_font = 2131034256;

    public static final int feed_type_purchase_back = 2131034257;

    public static final int feed_type_purchase_font = 2131034258;

    public static final int feed_type_suggestion_back = 2131034259;

    public static final int feed_type_suggestion_font = 2131034260;

    public static final int foreground_pressed_color = 2131034263;

    public static final int helpContentBackgroundColor = 2131034266;

    public static final int linkColor = 2131034269;

    public static final int loginButtonColor = 2131034270;

    public static final int maskColor = 2131034271;

    public static final int realNameAuthenticationWarmColor = 2131034374;

    public static final int resendVerificationCodeTextColor = 2131034375;

    public static final int spaceColor = 2131034384;

    public static final int subTitleColor = 2131034385;

    public static final int subTitleTextColor = 2131034386;

    public static final int transparent = 2131034408;

    public static final int transparent2 = 2131034409;

    public static final int userPolicyColor = 2131034410;

    public static final int userPolicyColor2 = 2131034411;

    public static final int verificationSubTitleTextColor = 2131034412;

    public static final int white = 2131034413;

    private color() {
    }
  }

  public static final class dimen {
    public static final int dialogTitleTextSize = 2131099805;

    public static final int qrcode_size = 2131100049;

    public static final int size14 = 2131100050;

    public static final int size16 = 2131100051;

    public static final int webTitleLandMarginTop = 2131100065;

    public static final int webTitleMarginTop = 2131100066;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int anim_loading = 2131165276;

    public static final int boom_check_box = 2131165281;

    public static final int boom_edit_cursor = 2131165282;

    public static final int boom_phone = 2131165283;

    public static final int boom_scroll_bar = 2131165284;

    public static final int boom_unselect = 2131165285;

    public static final int boom_xieyi_select = 2131165286;

    public static final int boom_youke = 2131165287;

    public static final int divider_empty_12 = 2131165347;

    public static final int divider_empty_8 = 2131165348;

    public static final int divider_normal = 2131165349;

    public static final int feed_back_type_account = 2131165350;

    public static final int feed_back_type_bugreport = 2131165351;

    public static final int feed_back_type_other = 2131165352;

    public static final int feed_back_type_performance = 2131165353;

    public static final int feed_back_type_purchase = 2131165354;

    public static final int feed_back_type_suggestion = 2131165355;

    public static final int feed_detail_no_replay_back = 2131165356;

    public static final int image_picker_check_box = 2131165367;

    public static final int input_code_box = 2131165369;

    public static final int input_code_box_inputted = 2131165370;

    public static final int item_background = 2131165371;

    public static final int progressbar_background = 2131165408;

    public static final int selector_agreement_policy = 2131165409;

    public static final int selector_background_button = 2131165410;

    public static final int selector_foreground = 2131165411;

    public static final int selector_resend_button_text_color = 2131165412;

    public static final int shape_background_authentication_info_description = 2131165413;

    public static final int shape_background_button_cancel_normal = 2131165414;

    public static final int shape_background_button_cancel_pressed = 2131165415;

    public static final int shape_background_button_cancel_unabled = 2131165416;

    public static final int shape_background_button_change_account = 2131165417;

    public static final int shape_background_button_normal = 2131165418;

    public static final int shape_background_button_pressed = 2131165419;

    public static final int shape_background_button_unenabled = 2131165420;

    public static final int shape_background_cahsier = 2131165421;

    public static final int shape_background_cahsier_normal = 2131165422;

    public static final int shape_background_corner_12 = 2131165423;

    public static final int shape_background_corner_18 = 2131165424;

    public static final int shape_background_corner_8 = 2131165425;

    public static final int shape_background_edit_corner_12 = 2131165426;

    public static final int shape_background_edit_corner_8 = 2131165427;

    public static final int shape_background_help_content = 2131165428;

    public static final int shape_background_notice = 2131165429;

    public static final int shape_background_privacy_policy = 2131165430;

    public static final int shape_background_toast = 2131165431;

    public static final int shape_dialog_background_help = 2131165432;

    public static final int shape_dialog_background_help_landscape = 2131165433;

    public static final int shape_login_refresh = 2131165434;

    public static final int shape_recharge_point = 2131165435;

    public static final int shape_rectangle_line = 2131165436;

    public static final int shape_toast_background = 2131165437;

    private drawable() {
    }
  }

  public static final class id {
    public static final int main_icon = 2131230974;

    public static final int tv_toast_content = 2131231201;

    private id() {
    }
  }

  public static final class integer {
    public static final int max_feed_comment_length = 2131296268;

    private integer() {
    }
  }

  public static final class layout {
    public static final int toast_cutom_default = 2131427462;

    private layout() {
    }
  }

  public static final class mipmap {
    public static final int boom_agreement_ic_call = 2131558402;

    public static final int boom_agreement_ic_save = 2131558403;

    public static final int boom_attestation_done = 2131558404;

    public static final int boom_ic_nonetwork = 2131558405;

    public static final int boom_ic_phone = 2131558406;

    public static final int boom_ic_selected = 2131558407;

    public static final int boom_ic_unselect = 2131558408;

    public static final int boom_ic_xieyi_select = 2131558409;

    public static final int boom_ic_xieyi_unselect = 2131558410;

    public static final int boom_ic_youke = 2131558411;

    public static final int boom_pay_ic_back = 2131558412;

    public static final int boom_pop_bg = 2131558413;

    public static final int boom_pop_sign = 2131558414;

    public static final int boom_toast_fail = 2131558415;

    public static final int boom_toast_success = 2131558416;

    public static final int loading_00 = 2131558417;

    public static final int loading_01 = 2131558418;

    public static final int loading_02 = 2131558419;

    public static final int loading_03 = 2131558420;

    public static final int loading_04 = 2131558421;

    public static final int loading_05 = 2131558422;

    public static final int loading_06 = 2131558423;

    public static final int loading_07 = 2131558424;

    public static final int loading_08 = 2131558425;

    public static final int loading_09 = 2131558426;

    public static final int loading_10 = 2131558427;

    public static final int loading_11 = 2131558428;

    public static final int loading_12 = 2131558429;

    public static final int loading_13 = 2131558430;

    public static final int loading_14 = 2131558431;

    public static final int loading_15 = 2131558432;

    public static final int loading_16 = 2131558433;

    public static final int loading_17 = 2131558434;

    public static final int loading_18 = 2131558435;

    public static final int loading_19 = 2131558436;

    public static final int loading_20 = 2131558437;

    public static final int loading_21 = 2131558438;

    public static final int loading_22 = 2131558439;

    public static final int loading_23 = 2131558440;

    public static final int loading_24 = 2131558441;

    public static final int loading_25 = 2131558442;

    public static final int loading_26 = 2131558443;

    public static final int loading_27 = 2131558444;

    public static final int loading_28 = 2131558445;

    public static final int loading_29 = 2131558446;

    public static final int loading_30 = 2131558447;

    public static final int loading_31 = 2131558448;

    public static final int loading_32 = 2131558449;

    public static final int loading_33 = 2131558450;

    public static final int loading_34 = 2131558451;

    public static final int loading_35 = 2131558452;

    public static final int loading_36 = 2131558453;

    public static final int loading_37 = 2131558454;

    public static final int loading_38 = 2131558455;

    public static final int loading_39 = 2131558456;

    public static final int loading_40 = 2131558457;

    public static final int loading_41 = 2131558458;

    public static final int login_ic_refresh = 2131558459;

    public static final int photo_ic_selected = 2131558460;

    public static final int photo_ic_unselect = 2131558461;

    public static final int sug_ic_answer = 2131558462;

    public static final int sug_ic_back_b = 2131558463;

    public static final int sug_ic_back_w = 2131558464;

    public static final int sug_ic_bug = 2131558465;

    public static final int sug_ic_delete = 2131558466;

    public static final int sug_ic_detilebg = 2131558467;

    public static final int sug_ic_function = 2131558468;

    public static final int sug_ic_idea = 2131558469;

    public static final int sug_ic_kefu = 2131558470;

    public static final int sug_ic_load = 2131558471;

    public static final int sug_ic_next = 2131558472;

    public static final int sug_ic_others = 2131558473;

    public static final int sug_ic_pay = 2131558474;

    public static final int sug_ic_picture = 2131558475;

    public static final int sug_ic_question = 2131558476;

    public static final int sug_ic_reply = 2131558477;

    public static final int sug_ic_select = 2131558478;

    public static final int sug_ic_tips = 2131558479;

    public static final int sug_ic_unselect = 2131558480;

    private mipmap() {
    }
  }

  public static final class string {
    public static final int app_name = 2131755040;

    public static final int code_already_login = 2131755052;

    public static final int code_bound_failed = 2131755053;

    public static final int code_init_failed = 2131755054;

    public static final int code_init_failed_config = 2131755055;

    public static final int code_init_failed_duplicate = 2131755056;

    public static final int code_init_failed_signature = 2131755057;

    public static final int code_lack_appsflyer_key = 2131755058;

    public static final int code_lack_third_config = 2131755059;

    public static final int code_login_failed = 2131755060;

    public static final int code_no_login_token = 2131755061;

    public static final int code_not_initialized = 2131755062;

    public static final int code_not_login = 2131755063;

    public static final int code_order_already_purchased = 2131755064;

    public static final int code_parameter_invalid = 2131755065;

    public static final int code_quit_close_account = 2131755066;

    public static final int code_return_data_error = 2131755067;

    public static final int code_success = 2131755068;

    public static final int code_un_support_google_pwd = 2131755069;

    public static final int code_user_close_purchase = 2131755070;

    public static final int code_window_closed = 2131755071;

    private string() {
    }
  }

  public static final class style {
    public static final int BaseDialog = 2131820775;

    public static final int BoomActivityBaseFullScreen = 2131820777;

    public static final int BoomActivityFullScreen = 2131820778;

    public static final int BoomEditStyle = 2131820779;

    public static final int BottomSheetDialog = 2131820780;

    public static final int CustomDialog = 2131820785;

    public static final int NoAnimationDialog = 2131820800;

    public static final int TranslateBottomToTop = 2131821081;

    public static final int ViewAnimation = 2131821084;

    public static final int ViewDialog = 2131821085;

    public static final int WebTheme = 2131821086;

    public static final int landWebExternalStyle = 2131821294;

    public static final int normalWebExternalStyle = 2131821295;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] CustomPasswordInputBox = { 2130903127, 2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903636, 2130903751 };

    public static final int CustomPasswordInputBox_boomEditTextColor = 0;

    public static final int CustomPasswordInputBox_editBoxGap = 1;

    public static final int CustomPasswordInputBox_editBoxWindow = 2;

    public static final int CustomPasswordInputBox_editBoxWindowChecked = 3;

    public static final int CustomPasswordInputBox_editBoxWindowInputted = 4;

    public static final int CustomPasswordInputBox_editLength = 5;

    public static final int CustomPasswordInputBox_minGapWidth = 6;

    public static final int CustomPasswordInputBox_showEditBoxWindow = 7;

    public static final int[] webExternalLinkStyle = { 2130903936, 2130903937 };

    public static final int webExternalLinkStyle_webTitleBackground = 0;

    public static final int webExternalLinkStyle_webTitleMarginTop = 1;

    private styleable() {
    }
  }
}
