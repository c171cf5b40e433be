/*
 * Maps each name to a fixed int through public static final fields on one class, so other code can
 * use a name instead of a raw number. The 1134 values run from 0x7f080000 to 0x7f08046d with no
 * gap and no repeat. Entries are listed in ASCII order of their names, and each value is exactly
 * one above the entry before it. So an entry's value is 0x7f080000 plus the number of names that
 * sort ahead of it. The class has no state, no methods and no required call order. Every field is
 * a constant variable, so Java code that reads one has the number built in at compile time.
 */
package com.brirevan.tdprinter;

/**
 * The class is final and holds only static constants, so it cannot be subclassed. An object made
 * through its implicit public no-argument constructor carries no data, so every read goes through
 * the class name. Reading one of these constant variables is resolved at compile time and does not
 * initialize this class. As a result, a changed value here reaches other classes only when they
 * are recompiled. This table and every class that reads it must be built together, or the two will
 * disagree on numbers.
 */
public final class R$id {
  /**
   * Lowest entry, at position 0, so its value is the base itself: 0x7f080000, or 2131230720 in
   * decimal. Any entry's decimal value is 2131230720 plus its position. For example, z_sub at the
   * end is at position 1133 and equals 2131231853, which is 0x7f08046d. Every value stays below
   * 0x80000000, so all are positive as Java int. Sorting the ints gives the same order as sorting
   * the names.
   */
  public static final int action0 = 0x7f080000;
  /**
   * When two names share a prefix, their next character decides the order. action_bar follows
   * action0 because '0' (0x30) is below '_' (0x5F), and '_' is below every lowercase letter. The
   * longer action_bar_ names then start at 0x7f080002, right after the bare action_bar at
   * 0x7f080001.
   */
  public static final int action_bar = 0x7f080001;
  public static final int action_bar_activity_content = 0x7f080002;
  public static final int action_bar_container = 0x7f080003;
  public static final int action_bar_root = 0x7f080004;
  public static final int action_bar_spinner = 0x7f080005;
  public static final int action_bar_subtitle = 0x7f080006;
  public static final int action_bar_title = 0x7f080007;
  public static final int action_context_bar = 0x7f080008;
  public static final int action_divider = 0x7f080009;
  public static final int action_menu_divider = 0x7f08000a;
  public static final int action_menu_presenter = 0x7f08000b;
  public static final int action_mode_bar = 0x7f08000c;
  public static final int action_mode_bar_stub = 0x7f08000d;
  public static final int action_mode_close_button = 0x7f08000e;
  public static final int action_settings = 0x7f08000f;
  /**
   * The activity_ names fill 0x7f080010 to 0x7f080018 in letter order.
   * activity_chooser_view_content (0x7f080012) falls between activity_bind_lan_device and
   * activity_feed_back because 'c' lies between 'b' and 'f'. A new name that sorts inside this run
   * would push every later value up by one.
   */
  public static final int activity_add_new_params = 0x7f080010;
  public static final int activity_bind_lan_device = 0x7f080011;
  public static final int activity_chooser_view_content = 0x7f080012;
  public static final int activity_feed_back = 0x7f080013;
  public static final int activity_lan_printing = 0x7f080014;
  public static final int activity_language = 0x7f080015;
  public static final int activity_net_printer = 0x7f080016;
  public static final int activity_print_his = 0x7f080017;
  public static final int activity_printer = 0x7f080018;
  /**
   * A name that is a full prefix of another sorts first, so add takes 0x7f080019 and add2 follows
   * at 0x7f08001a. Two fields with the same name in one class fail to compile. A second field that
   * reused one of these numbers would compile, but would silently make two names stand for the
   * same id.
   */
  public static final int add = 0x7f080019;
  public static final int add2 = 0x7f08001a;
  /**
   * Order comes from raw character codes, with no folding of case. alertTitle lands between add2
   * and all because, at the third character, 'e' (0x65) is below 'l' (0x6C); its capital T plays
   * no part. Its position is 27, so its value is 0x7f080000 + 27 = 0x7f08001b, matching the
   * constant.
   */
  public static final int alertTitle = 0x7f08001b;
  public static final int all = 0x7f08001c;
  public static final int always = 0x7f08001d;
  public static final int arrow = 0x7f08001e;
  public static final int auto_focus = 0x7f08001f;
  public static final int basic = 0x7f080020;
  public static final int beginning = 0x7f080021;
  public static final int body = 0x7f080022;
  public static final int bottom = 0x7f080023;
  public static final int bottom_center = 0x7f080024;
  public static final int bottom_center_icon = 0x7f080025;
  public static final int bottom_left = 0x7f080026;
  public static final int bottom_print_icon = 0x7f080027;
  public static final int bottom_right = 0x7f080028;
  public static final int bottom_right_icon = 0x7f080029;
  /**
   * bt_submit_profile comes before every btn_ name because '_' (0x5F) sorts below 'n' (0x6E). The
   * btn_ run that follows, from btn_add at 0x7f08002b to btn_up_e2_temp at 0x7f08003d, is one
   * unbroken span of 19 values, 0x3d - 0x2b + 1.
   */
  public static final int bt_submit_profile = 0x7f08002a;
  public static final int btn_add = 0x7f08002b;
  public static final int btn_bind_phone = 0x7f08002c;
  public static final int btn_cancel = 0x7f08002d;
  public static final int btn_dialog_cancel = 0x7f08002e;
  public static final int btn_dialog_ok = 0x7f08002f;
  /**
   * The down and up entries for bed, e1 and e2 are not next to each other. The btn_down_ trio
   * takes 0x7f080030 to 0x7f080032, and the btn_up_ trio takes 0x7f08003b to 0x7f08003d, eleven
   * higher, because btn_getverification_code through btn_take_photo sort between them. Code that
   * pairs a down with its up must name both fields rather than add 11. Any new btn_ name sorting
   * into that gap would change the distance.
   */
  public static final int btn_down_bed_temp = 0x7f080030;
  public static final int btn_down_e1_temp = 0x7f080031;
  public static final int btn_down_e2_temp = 0x7f080032;
  public static final int btn_getverification_code = 0x7f080033;
  public static final int btn_invite = 0x7f080034;
  public static final int btn_next = 0x7f080035;
  public static final int btn_next_ver = 0x7f080036;
  public static final int btn_pick_photo = 0x7f080037;
  public static final int btn_sounds = 0x7f080038;
  public static final int btn_submit = 0x7f080039;
  public static final int btn_take_photo = 0x7f08003a;
  public static final int btn_up_bed_temp = 0x7f08003b;
  public static final int btn_up_e1_temp = 0x7f08003c;
  public static final int btn_up_e2_temp = 0x7f08003d;
  /**
   * buttonPanel follows the whole btn_ run because, at the second character, 't' (0x74) is below
   * 'u' (0x75). Its position is 62, giving 0x7f08003e. It precedes cancel_action only because 'b'
   * is below 'c'.
   */
  public static final int buttonPanel = 0x7f08003e;
  public static final int cancel_action = 0x7f08003f;
  public static final int cbLoopViewPager = 0x7f080040;
  public static final int cb_item_tag = 0x7f080041;
  public static final int center = 0x7f080042;
  public static final int center_horizontal = 0x7f080043;
  public static final int center_vertical = 0x7f080044;
  public static final int chains = 0x7f080045;
  public static final int checkbox = 0x7f080046;
  public static final int chronometer = 0x7f080047;
  public static final int ci_rank_index = 0x7f080048;
  public static final int ci_rank_me = 0x7f080049;
  public static final int ci_topic = 0x7f08004a;
  public static final int ci_user = 0x7f08004b;
  public static final int circleimageview_avatar = 0x7f08004c;
  public static final int ckbLight = 0x7f08004d;
  /**
   * Capital letters sort below lowercase ones. So clContact (0x7f08004e) and clCountry
   * (0x7f08004f) come before clip_horizontal (0x7f080050), because at the third character 'C'
   * (0x43) is below 'i' (0x69). Within the pair, "Con" versus "Cou" puts clContact first.
   */
  public static final int clContact = 0x7f08004e;
  public static final int clCountry = 0x7f08004f;
  public static final int clip_horizontal = 0x7f080050;
  public static final int clip_vertical = 0x7f080051;
  public static final int collapseActionView = 0x7f080052;
  /**
   * The eight common_dialog_ entries form one unbroken run from 0x7f080053 to 0x7f08005a, ordered
   * by suffix: bottom_ll, cancel_tv, close_iv, confirm_tv, message_tv, title_tv, top_rl,
   * vertical_line. cancel precedes close because 'a' is below 'l'. title precedes top because 'i'
   * (0x69) is below 'o' (0x6F).
   */
  public static final int common_dialog_bottom_ll = 0x7f080053;
  public static final int common_dialog_cancel_tv = 0x7f080054;
  public static final int common_dialog_close_iv = 0x7f080055;
  public static final int common_dialog_confirm_tv = 0x7f080056;
  public static final int common_dialog_message_tv = 0x7f080057;
  public static final int common_dialog_title_tv = 0x7f080058;
  public static final int common_dialog_top_rl = 0x7f080059;
  public static final int common_dialog_vertical_line = 0x7f08005a;
  public static final int config = 0x7f08005b;
  public static final int contentPanel = 0x7f08005c;
  public static final int ctb_full_screen = 0x7f08005d;
  public static final int custom = 0x7f08005e;
  public static final int customPanel = 0x7f08005f;
  public static final int date_picker = 0x7f080060;
  /**
   * decode (0x7f080061) precedes decode_failed (0x7f080062) and decode_succeeded (0x7f080063)
   * because a name that stops where another continues sorts first. 'f' below 's' then orders the
   * two suffixed ones. All three values differ, so a switch on an int id can have a case for each
   * of them. Had two of these constants held the same number, those case labels would fail to
   * compile as duplicates.
   */
  public static final int decode = 0x7f080061;
  public static final int decode_failed = 0x7f080062;
  public static final int decode_succeeded = 0x7f080063;
  public static final int decor_content_parent = 0x7f080064;
  public static final int default_activity_button = 0x7f080065;
  public static final int design_bottom_sheet = 0x7f080066;
  public static final int design_menu_item_action_area = 0x7f080067;
  public static final int design_menu_item_action_area_stub = 0x7f080068;
  public static final int design_menu_item_text = 0x7f080069;
  public static final int design_navigation_view = 0x7f08006a;
  public static final int dialog_et_input_content = 0x7f08006b;
  public static final int dialog_title = 0x7f08006c;
  public static final int dialog_tv_cancel = 0x7f08006d;
  public static final int dialog_tv_input_tital = 0x7f08006e;
  public static final int dialog_tv_ok = 0x7f08006f;
  /**
   * Mixed-case names follow the same byte order. disableHome comes after the dialog_ names
   * because, at the third character, 's' (0x73) is above 'a' (0x61). It comes before edit_query
   * because 'd' is below 'e'. Its position is 112, or 0x70, so its value is 0x7f080070.
   */
  public static final int disableHome = 0x7f080070;
  public static final int edit_query = 0x7f080071;
  public static final int end = 0x7f080072;
  public static final int end_padder = 0x7f080073;
  /**
   * enterAlways (0x7f080074) and enterAlwaysCollapsed (0x7f080075) show the prefix rule again.
   * They precede exitUntilCollapsed later on because 'n' is below 'x'. Between them sits the whole
   * et_ run, since 't' is also below 'x'.
   */
  public static final int enterAlways = 0x7f080074;
  public static final int enterAlwaysCollapsed = 0x7f080075;
  /**
   * The et_ run holds 36 values in a row, from 0x7f080076 for et_add_new_params to 0x7f080099 for
   * et_write_phone. Names that differ by one character, such as et_user_name and et_username, or
   * et_confirm_newpassword and et_confirm_password, are separate fields with separate numbers.
   * Underscore below lowercase places et_user_name, et_user_pwd, et_userinfo_modify and
   * et_username in that order.
   */
  public static final int et_add_new_params = 0x7f080076;
  public static final int et_bed_change = 0x7f080077;
  public static final int et_cam_sn = 0x7f080078;
  public static final int et_cam_verifycode = 0x7f080079;
  public static final int et_comfirm_pwd = 0x7f08007a;
  public static final int et_confirm_newpassword = 0x7f08007b;
  public static final int et_confirm_password = 0x7f08007c;
  public static final int et_e1_change = 0x7f08007d;
  public static final int et_e2_change = 0x7f08007e;
  public static final int et_email = 0x7f08007f;
  public static final int et_feedback_contactway = 0x7f080080;
  public static final int et_feedback_content = 0x7f080081;
  public static final int et_input_gcode = 0x7f080082;
  public static final int et_input_pwd = 0x7f080083;
  public static final int et_lan_params = 0x7f080084;
  public static final int et_model_lib_search = 0x7f080085;
  public static final int et_newpassword = 0x7f080086;
  public static final int et_nickname = 0x7f080087;
  public static final int et_oldpassword = 0x7f080088;
  public static final int et_passwword = 0x7f080089;
  public static final int et_printer_id = 0x7f08008a;
  public static final int et_printer_other_name = 0x7f08008b;
  public static final int et_put_identify = 0x7f08008c;
  public static final int et_register_phone = 0x7f08008d;
  public static final int et_reset_confirm_newpassword = 0x7f08008e;
  public static final int et_reset_newpassword = 0x7f08008f;
  public static final int et_set_password = 0x7f080090;
  public static final int et_user_name = 0x7f080091;
  public static final int et_user_pwd = 0x7f080092;
  public static final int et_userinfo_modify = 0x7f080093;
  public static final int et_username = 0x7f080094;
  public static final int et_ver_code = 0x7f080095;
  public static final int et_verification_code = 0x7f080096;
  public static final int et_wifi = 0x7f080097;
  public static final int et_wifipwd = 0x7f080098;
  public static final int et_write_phone = 0x7f080099;
  public static final int exitUntilCollapsed = 0x7f08009a;
  public static final int expand_activities_button = 0x7f08009b;
  public static final int expanded_menu = 0x7f08009c;
  /**
   * Digits inside a name compare as characters. extrusion1_subtraction (0x7f08009d) precedes
   * extrusion2_subtraction2 (0x7f08009e) because '1' is below '2', and nothing after the digit
   * affects their order.
   */
  public static final int extrusion1_subtraction = 0x7f08009d;
  public static final int extrusion2_subtraction2 = 0x7f08009e;
  /**
   * A carry into the next hex digit changes nothing. fan_add is 0x7f08009f and fan_subtraction is
   * 0x7f0800a0, still exactly one apart: 2131230879 and 2131230880 in decimal.
   */
  public static final int fan_add = 0x7f08009f;
  public static final int fan_subtraction = 0x7f0800a0;
  public static final int fill = 0x7f0800a1;
  public static final int fill_horizontal = 0x7f0800a2;
  public static final int fill_vertical = 0x7f0800a3;
  public static final int fixed = 0x7f0800a4;
  public static final int flt_layout = 0x7f0800a5;
  public static final int footer_image_view = 0x7f0800a6;
  public static final int footer_pb_view = 0x7f0800a7;
  public static final int footer_text_view = 0x7f0800a8;
  public static final int fragment_ll_printhis = 0x7f0800a9;
  /**
   * g_et_output_gcode is ordered by its first character alone: 'g' is above 'f', so it follows
   * fragment_ll_printhis at 0x7f0800aa. It precedes glview because, at the second character, '_'
   * (0x5F) is below 'l' (0x6C).
   */
  public static final int g_et_output_gcode = 0x7f0800aa;
  public static final int glview = 0x7f0800ab;
  public static final int gv_avator = 0x7f0800ac;
  public static final int gv_model_info = 0x7f0800ad;
  public static final int head_container = 0x7f0800ae;
  /**
   * home (0x7f0800af) and homeAsUp (0x7f0800b0) follow the prefix rule. horizontal comes after
   * homeAsUp at 0x7f0800b1 because, at the third character, 'm' is below 'r'.
   */
  public static final int home = 0x7f0800af;
  public static final int homeAsUp = 0x7f0800b0;
  public static final int horizontal = 0x7f0800b1;
  /**
   * hot_bed_add and hot_bed_subtraction are neighbours at 0x7f0800b2 and 0x7f0800b3, one apart
   * like fan_add and fan_subtraction. Nothing makes that spacing a rule, though: the rate_ pair
   * further down sits two apart.
   */
  public static final int hot_bed_add = 0x7f0800b2;
  public static final int hot_bed_subtraction = 0x7f0800b3;
  public static final int hsv_files = 0x7f0800b4;
  public static final int icon = 0x7f0800b5;
  public static final int id_iv_tabline = 0x7f0800b6;
  public static final int ifRoom = 0x7f0800b7;
  public static final int image = 0x7f0800b8;
  public static final int image_view = 0x7f0800b9;
  public static final int indicator = 0x7f0800ba;
  public static final int info = 0x7f0800bb;
  public static final int info_icon = 0x7f0800bc;
  public static final int inside = 0x7f0800bd;
  public static final int irib_home = 0x7f0800be;
  public static final int irib_z_home = 0x7f0800bf;
  public static final int item_iv_files = 0x7f0800c0;
  public static final int item_model_file_list = 0x7f0800c1;
  public static final int item_model_list = 0x7f0800c2;
  public static final int item_rl_folder = 0x7f0800c3;
  public static final int item_touch_helper_previous_elevation = 0x7f0800c4;
  public static final int item_tv_file_name = 0x7f0800c5;
  public static final int item_tv_local = 0x7f0800c6;
  public static final int item_tv_spector = 0x7f0800c7;
  /**
   * ivSearch precedes every iv_ name because, at the third character, the capital 'S' (0x53) is
   * below '_' (0x5F). At 0x7f0800c8 it comes right after the item_ names, which sort ahead of all
   * iv names because 't' (0x74) is below 'v' (0x76).
   */
  public static final int ivSearch = 0x7f0800c8;
  public static final int iv_about_baizhong_logo = 0x7f0800c9;
  public static final int iv_about_label = 0x7f0800ca;
  public static final int iv_about_us = 0x7f0800cb;
  public static final int iv_add_cam = 0x7f0800cc;
  public static final int iv_add_equip = 0x7f0800cd;
  public static final int iv_add_size = 0x7f0800ce;
  public static final int iv_address = 0x7f0800cf;
  /**
   * Numeric suffixes are ordered as text, not as numbers. After iv_arrow_1 at 0x7f0800d0 come
   * iv_arrow_10 to iv_arrow_18 at 0x7f0800d1 to 0x7f0800d9. Then come iv_arrow_2 at 0x7f0800da,
   * iv_arrow_25 at 0x7f0800db and iv_arrow_3 at 0x7f0800dc. So iv_arrow_1 + n is not
   * iv_arrow_(n+1): for n = 1 it lands on iv_arrow_10. Code that needs one of these must name the
   * field directly.
   */
  public static final int iv_arrow_1 = 0x7f0800d0;
  public static final int iv_arrow_10 = 0x7f0800d1;
  public static final int iv_arrow_11 = 0x7f0800d2;
  public static final int iv_arrow_12 = 0x7f0800d3;
  public static final int iv_arrow_13 = 0x7f0800d4;
  public static final int iv_arrow_14 = 0x7f0800d5;
  public static final int iv_arrow_15 = 0x7f0800d6;
  public static final int iv_arrow_16 = 0x7f0800d7;
  public static final int iv_arrow_17 = 0x7f0800d8;
  public static final int iv_arrow_18 = 0x7f0800d9;
  public static final int iv_arrow_2 = 0x7f0800da;
  public static final int iv_arrow_25 = 0x7f0800db;
  public static final int iv_arrow_3 = 0x7f0800dc;
  public static final int iv_arrow_4 = 0x7f0800dd;
  public static final int iv_arrow_5 = 0x7f0800de;
  public static final int iv_arrow_6 = 0x7f0800df;
  public static final int iv_arrow_7 = 0x7f0800e0;
  public static final int iv_arrow_8 = 0x7f0800e1;
  /**
   * iv_arrow_9 closes the group at 0x7f0800e2. The nineteen iv_arrow_ values fill 0x7f0800d0 to
   * 0x7f0800e2 (0xe2 - 0xd0 + 1 = 19) with no other name among them. A range test on those two
   * bounds therefore matches this group and nothing else, as long as no other name sorts into that
   * span.
   */
  public static final int iv_arrow_9 = 0x7f0800e2;
  public static final int iv_avatar = 0x7f0800e3;
  public static final int iv_avator_item = 0x7f0800e4;
  public static final int iv_back_or_stop = 0x7f0800e5;
  public static final int iv_back_to_pre = 0x7f0800e6;
  public static final int iv_back_to_topiclist = 0x7f0800e7;
  public static final int iv_backup = 0x7f0800e8;
  public static final int iv_baizhong_wechat = 0x7f0800e9;
  public static final int iv_bed = 0x7f0800ea;
  public static final int iv_bind_camera = 0x7f0800eb;
  public static final int iv_bind_phone = 0x7f0800ec;
  public static final int iv_bind_printer_lan = 0x7f0800ed;
  public static final int iv_bind_printer_net = 0x7f0800ee;
  public static final int iv_birth = 0x7f0800ef;
  public static final int iv_cache_more = 0x7f0800f0;
  public static final int iv_cam = 0x7f0800f1;
  public static final int iv_cam_play = 0x7f0800f2;
  public static final int iv_cam_sn = 0x7f0800f3;
  public static final int iv_cam_state = 0x7f0800f4;
  public static final int iv_cam_verifycode = 0x7f0800f5;
  public static final int iv_clear = 0x7f0800f6;
  public static final int iv_colleciton = 0x7f0800f7;
  public static final int iv_connet = 0x7f0800f8;
  public static final int iv_contact = 0x7f0800f9;
  public static final int iv_contact_icon = 0x7f0800fa;
  public static final int iv_delete_rubbish = 0x7f0800fb;
  public static final int iv_disclaimer = 0x7f0800fc;
  public static final int iv_distric = 0x7f0800fd;
  public static final int iv_e1 = 0x7f0800fe;
  public static final int iv_e2 = 0x7f0800ff;
  public static final int iv_email = 0x7f080100;
  /**
   * iv_empty_input (0x7f080101) sorts before its longer forms iv_empty_input_confimpwd,
   * iv_empty_input_newpwd and iv_empty_input_oldpwd, at 0x7f080102 to 0x7f080104.
   * iv_empty_model_search and the two iv_empty_reset_ entries follow because 'm' and 'r' are above
   * 'i'.
   */
  public static final int iv_empty_input = 0x7f080101;
  public static final int iv_empty_input_confimpwd = 0x7f080102;
  public static final int iv_empty_input_newpwd = 0x7f080103;
  public static final int iv_empty_input_oldpwd = 0x7f080104;
  public static final int iv_empty_model_search = 0x7f080105;
  public static final int iv_empty_reset_input_confimpwd = 0x7f080106;
  public static final int iv_empty_reset_input_newpwd = 0x7f080107;
  public static final int iv_enter = 0x7f080108;
  public static final int iv_evaluate = 0x7f080109;
  public static final int iv_ez_plat = 0x7f08010a;
  public static final int iv_fan = 0x7f08010b;
  public static final int iv_gender = 0x7f08010c;
  public static final int iv_go_icon = 0x7f08010d;
  public static final int iv_google_plus_login = 0x7f08010e;
  public static final int iv_hide_more_setting = 0x7f08010f;
  public static final int iv_image = 0x7f080110;
  public static final int iv_index_loding = 0x7f080111;
  public static final int iv_item_model_file_print = 0x7f080112;
  /**
   * The three iv_item_model_recommand entries are adjacent, at 0x7f080113 to 0x7f080115, and their
   * single-digit suffixes sort in numeric order. For k from 0 to 2, iv_item_model_recommand1 + k
   * gives entry k + 1. For k = 3 it gives iv_item_printer at 0x7f080116 instead. The same holds
   * for tv_item_model_recommand1 to 3, at 0x7f080378 to 0x7f08037a.
   */
  public static final int iv_item_model_recommand1 = 0x7f080113;
  public static final int iv_item_model_recommand2 = 0x7f080114;
  public static final int iv_item_model_recommand3 = 0x7f080115;
  public static final int iv_item_printer = 0x7f080116;
  public static final int iv_item_printer_edit = 0x7f080117;
  public static final int iv_item_topic = 0x7f080118;
  public static final int iv_language = 0x7f080119;
  public static final int iv_load_error = 0x7f08011a;
  public static final int iv_loding = 0x7f08011b;
  public static final int iv_login_or_add = 0x7f08011c;
  public static final int iv_minus_size = 0x7f08011d;
  public static final int iv_model_classify = 0x7f08011e;
  public static final int iv_model_detail_avatar = 0x7f08011f;
  public static final int iv_model_detail_collected = 0x7f080120;
  public static final int iv_model_detail_collection = 0x7f080121;
  public static final int iv_model_image = 0x7f080122;
  public static final int iv_model_lib_image = 0x7f080123;
  public static final int iv_model_lib_nav = 0x7f080124;
  /**
   * Sets of four such as iv_model_man1 to 4 (0x7f080125 to 0x7f080128), rl_model_man1 to 4
   * (0x7f080255 to 0x7f080258) and tv_model_man1 to 4 (0x7f0803bc to 0x7f0803bf) are each
   * contiguous. The iv and rl sets lie 0x130 apart, and the rl and tv sets 0x167 apart. Those gaps
   * depend on how many names sort between the sets. Matching the i-th member of one set to another
   * needs a lookup in each, not a fixed difference.
   */
  public static final int iv_model_man1 = 0x7f080125;
  public static final int iv_model_man2 = 0x7f080126;
  public static final int iv_model_man3 = 0x7f080127;
  public static final int iv_model_man4 = 0x7f080128;
  public static final int iv_model_order = 0x7f080129;
  public static final int iv_my_upload = 0x7f08012a;
  public static final int iv_next_move = 0x7f08012b;
  public static final int iv_nickname = 0x7f08012c;
  public static final int iv_no_result = 0x7f08012d;
  public static final int iv_open = 0x7f08012e;
  public static final int iv_phone = 0x7f08012f;
  public static final int iv_print_his_model = 0x7f080130;
  public static final int iv_print_his_model_collect = 0x7f080131;
  public static final int iv_print_his_upload_avatar = 0x7f080132;
  public static final int iv_print_model = 0x7f080133;
  public static final int iv_printer = 0x7f080134;
  public static final int iv_printer_image = 0x7f080135;
  public static final int iv_printingback = 0x7f080136;
  public static final int iv_printting_model = 0x7f080137;
  public static final int iv_progress_icon = 0x7f080138;
  public static final int iv_qq_login = 0x7f080139;
  public static final int iv_rank_gender = 0x7f08013a;
  public static final int iv_scan_code = 0x7f08013b;
  public static final int iv_search_item = 0x7f08013c;
  public static final int iv_select1 = 0x7f08013d;
  public static final int iv_select2 = 0x7f08013e;
  public static final int iv_selected_option = 0x7f08013f;
  public static final int iv_selete_for_delete = 0x7f080140;
  public static final int iv_setting_label = 0x7f080141;
  public static final int iv_show_cam = 0x7f080142;
  public static final int iv_show_more_setting = 0x7f080143;
  public static final int iv_sina_login = 0x7f080144;
  public static final int iv_stl_setting = 0x7f080145;
  public static final int iv_switch = 0x7f080146;
  public static final int iv_topic = 0x7f080147;
  public static final int iv_topic_latest = 0x7f080148;
  public static final int iv_topic_most = 0x7f080149;
  public static final int iv_uploader_avatar = 0x7f08014a;
  public static final int iv_user_gender = 0x7f08014b;
  public static final int iv_verfication_printer = 0x7f08014c;
  public static final int iv_version_more = 0x7f08014d;
  public static final int iv_wechat_login = 0x7f08014e;
  public static final int iv_wifi = 0x7f08014f;
  public static final int iv_wifipwd = 0x7f080150;
  public static final int launch_product_query = 0x7f080151;
  public static final int layout_background = 0x7f080152;
  public static final int layout_hot_bed = 0x7f080153;
  public static final int layout_indicator_two = 0x7f080154;
  public static final int layout_progress = 0x7f080155;
  public static final int layout_progress_holder = 0x7f080156;
  public static final int layout_secondary_progress = 0x7f080157;
  public static final int left = 0x7f080158;
  public static final int line1 = 0x7f080159;
  public static final int line3 = 0x7f08015a;
  /**
   * listMode (0x7f08015b) precedes list_item (0x7f08015c) because 'M' (0x4D) is below '_' (0x5F).
   * For the same reason, llSearch and llTitle just below come before every ll_ name.
   */
  public static final int listMode = 0x7f08015b;
  public static final int list_item = 0x7f08015c;
  public static final int llSearch = 0x7f08015d;
  public static final int llTitle = 0x7f08015e;
  public static final int ll_add_cam_process = 0x7f08015f;
  public static final int ll_adjust = 0x7f080160;
  /**
   * The ll_back entries take 23 values in a row, 0x7f080161 to 0x7f080177, ordered by what follows
   * ll_back. First the bare ll_back, then ll_back_login, ll_back_or_stop, the three
   * ll_back_personInfo names, ll_back_register, the fifteen ll_back_to_ names and
   * ll_back_verification_code. Java names are case-sensitive, so ll_back_personInfo and
   * ll_back_to_personinfo are unrelated fields with their own numbers.
   */
  public static final int ll_back = 0x7f080161;
  public static final int ll_back_login = 0x7f080162;
  public static final int ll_back_or_stop = 0x7f080163;
  public static final int ll_back_personInfo = 0x7f080164;
  public static final int ll_back_personInfo_mdpwd = 0x7f080165;
  public static final int ll_back_personInfo_rdpwd = 0x7f080166;
  public static final int ll_back_register = 0x7f080167;
  public static final int ll_back_to_bind_device = 0x7f080168;
  public static final int ll_back_to_index = 0x7f080169;
  public static final int ll_back_to_lan_printer = 0x7f08016a;
  public static final int ll_back_to_login = 0x7f08016b;
  public static final int ll_back_to_model_detail = 0x7f08016c;
  public static final int ll_back_to_model_lib = 0x7f08016d;
  public static final int ll_back_to_model_lib_search = 0x7f08016e;
  public static final int ll_back_to_params = 0x7f08016f;
  public static final int ll_back_to_personcenter = 0x7f080170;
  public static final int ll_back_to_personinfo = 0x7f080171;
  public static final int ll_back_to_pre = 0x7f080172;
  public static final int ll_back_to_printer_frag = 0x7f080173;
  public static final int ll_back_to_setting = 0x7f080174;
  public static final int ll_back_to_stl_prepare_setting = 0x7f080175;
  public static final int ll_back_to_stl_preview = 0x7f080176;
  public static final int ll_back_verification_code = 0x7f080177;
  public static final int ll_bed = 0x7f080178;
  public static final int ll_bind_lan_printer = 0x7f080179;
  public static final int ll_bind_menu_option = 0x7f08017a;
  public static final int ll_cam_list_area = 0x7f08017b;
  public static final int ll_cam_view = 0x7f08017c;
  public static final int ll_camera_play = 0x7f08017d;
  public static final int ll_cff_extrusion2 = 0x7f08017e;
  public static final int ll_compress_file = 0x7f08017f;
  public static final int ll_confirm_change = 0x7f080180;
  public static final int ll_content = 0x7f080181;
  public static final int ll_controller = 0x7f080182;
  public static final int ll_cool_down = 0x7f080183;
  public static final int ll_e2 = 0x7f080184;
  public static final int ll_email_img = 0x7f080185;
  public static final int ll_file_list = 0x7f080186;
  public static final int ll_files_path = 0x7f080187;
  public static final int ll_hot_user = 0x7f080188;
  public static final int ll_index_content = 0x7f080189;
  public static final int ll_input_cam_info = 0x7f08018a;
  public static final int ll_input_pwd_area = 0x7f08018b;
  public static final int ll_item_model_child_dir = 0x7f08018c;
  public static final int ll_item_model_parent_dir = 0x7f08018d;
  public static final int ll_item_model_print_his = 0x7f08018e;
  public static final int ll_item_printer_list = 0x7f08018f;
  public static final int ll_lan_control_pad = 0x7f080190;
  public static final int ll_lan_printer_contnet = 0x7f080191;
  public static final int ll_lan_printer_tab = 0x7f080192;
  public static final int ll_list_content = 0x7f080193;
  public static final int ll_menufactory_recommend = 0x7f080194;
  public static final int ll_model_classify = 0x7f080195;
  public static final int ll_model_collection_num = 0x7f080196;
  public static final int ll_model_detail_intro = 0x7f080197;
  public static final int ll_model_detail_user = 0x7f080198;
  public static final int ll_model_download_num = 0x7f080199;
  public static final int ll_model_lib = 0x7f08019a;
  public static final int ll_model_lib_nav = 0x7f08019b;
  public static final int ll_model_order = 0x7f08019c;
  public static final int ll_more_setting = 0x7f08019d;
  public static final int ll_net_printer_content = 0x7f08019e;
  public static final int ll_net_printer_tab = 0x7f08019f;
  public static final int ll_no_search_result = 0x7f0801a0;
  public static final int ll_null_space = 0x7f0801a1;
  public static final int ll_params_pumpback = 0x7f0801a2;
  public static final int ll_parmas_save = 0x7f0801a3;
  public static final int ll_phone2 = 0x7f0801a4;
  public static final int ll_phone_container = 0x7f0801a5;
  public static final int ll_phone_img = 0x7f0801a6;
  public static final int ll_play_control_area = 0x7f0801a7;
  public static final int ll_pre_heat = 0x7f0801a8;
  public static final int ll_print_control = 0x7f0801a9;
  public static final int ll_printhis_item_first_row = 0x7f0801aa;
  public static final int ll_printhis_item_second_row = 0x7f0801ab;
  public static final int ll_profile = 0x7f0801ac;
  public static final int ll_resetTips = 0x7f0801ad;
  public static final int ll_save_info = 0x7f0801ae;
  public static final int ll_scale = 0x7f0801af;
  public static final int ll_scale_horizontal = 0x7f0801b0;
  public static final int ll_scale_small = 0x7f0801b1;
  public static final int ll_scale_vertical = 0x7f0801b2;
  public static final int ll_scroll = 0x7f0801b3;
  public static final int ll_search_item = 0x7f0801b4;
  public static final int ll_selete_delete = 0x7f0801b5;
  public static final int ll_selete_for_delete = 0x7f0801b6;
  public static final int ll_set_password = 0x7f0801b7;
  public static final int ll_setting_area = 0x7f0801b8;
  public static final int ll_setting_bar_area = 0x7f0801b9;
  public static final int ll_tab_camera = 0x7f0801ba;
  public static final int ll_tab_handle_con = 0x7f0801bb;
  public static final int ll_tab_lan = 0x7f0801bc;
  public static final int ll_tab_wan = 0x7f0801bd;
  public static final int ll_temp_input = 0x7f0801be;
  public static final int ll_topic = 0x7f0801bf;
  public static final int ll_topic_latest = 0x7f0801c0;
  public static final int ll_topic_most = 0x7f0801c1;
  public static final int ll_voice = 0x7f0801c2;
  public static final int ll_wifi_config = 0x7f0801c3;
  /**
   * ll_xyz_size ends the ll run at 0x7f0801c4. Together with llSearch and llTitle, the ll names
   * span 0x7f08015d to 0x7f0801c4, which is 104 values (452 - 349 + 1 positions).
   */
  public static final int ll_xyz_size = 0x7f0801c4;
  /**
   * loPageTurningPoint follows the ll names because 'o' is above 'l'. It precedes loading_text
   * (0x7f0801c6) because, at the third character, 'P' (0x50) is below 'a' (0x61). Its own value is
   * 0x7f0801c5, position 453.
   */
  public static final int loPageTurningPoint = 0x7f0801c5;
  public static final int loading_text = 0x7f0801c6;
  public static final int loading_view = 0x7f0801c7;
  public static final int me_get_verification_title = 0x7f0801c8;
  public static final int media_actions = 0x7f0801c9;
  public static final int message = 0x7f0801ca;
  public static final int middle = 0x7f0801cb;
  public static final int mini = 0x7f0801cc;
  public static final int mobcommon_authorize_dialog_accept_tv = 0x7f0801cd;
  public static final int mobcommon_authorize_dialog_content_tv = 0x7f0801ce;
  public static final int mobcommon_authorize_dialog_reject_tv = 0x7f0801cf;
  public static final int mobcommon_authorize_dialog_title_tv = 0x7f0801d0;
  public static final int multiply = 0x7f0801d1;
  public static final int navigation_header_container = 0x7f0801d2;
  public static final int networkState = 0x7f0801d3;
  public static final int never = 0x7f0801d4;
  public static final int noText = 0x7f0801d5;
  public static final int none = 0x7f0801d6;
  public static final int normal = 0x7f0801d7;
  public static final int nsv_pager = 0x7f0801d8;
  public static final int outside = 0x7f0801d9;
  public static final int packed = 0x7f0801da;
  public static final int parallax = 0x7f0801db;
  public static final int parent = 0x7f0801dc;
  public static final int parentPanel = 0x7f0801dd;
  public static final int pb_connet = 0x7f0801de;
  /**
   * pb_loading, pb_loading_cam_list and pb_loading_one show the prefix rule with two
   * continuations. The bare name comes first at 0x7f0801df, then "_c" before "_o" at 0x7f0801e0
   * and 0x7f0801e1.
   */
  public static final int pb_loading = 0x7f0801df;
  public static final int pb_loading_cam_list = 0x7f0801e0;
  public static final int pb_loading_one = 0x7f0801e1;
  public static final int pb_next_move = 0x7f0801e2;
  public static final int pb_view = 0x7f0801e3;
  public static final int pin = 0x7f0801e4;
  public static final int pop_layout = 0x7f0801e5;
  public static final int preview_view = 0x7f0801e6;
  public static final int profile_image = 0x7f0801e7;
  public static final int progress = 0x7f0801e8;
  public static final int progress_circular = 0x7f0801e9;
  public static final int progress_horizontal = 0x7f0801ea;
  public static final int progress_number = 0x7f0801eb;
  public static final int progress_percent = 0x7f0801ec;
  public static final int progress_printed = 0x7f0801ed;
  public static final int quit = 0x7f0801ee;
  public static final int radio = 0x7f0801ef;
  /**
   * rate_layout sorts between rate_add (0x7f0801f0) and rate_subtraction (0x7f0801f2) because 'l'
   * falls between 'a' and 's'. So this add and subtraction pair is two apart, while the fan and
   * hot_bed pairs are adjacent. No fixed add-to-subtraction offset holds across the table.
   */
  public static final int rate_add = 0x7f0801f0;
  public static final int rate_layout = 0x7f0801f1;
  public static final int rate_subtraction = 0x7f0801f2;
  /**
   * The rcv_ names form one run of 15 values, from rcv_country_code at 0x7f0801f3 to
   * rcv_user_upload_list at 0x7f080201. They sit after rate_subtraction because, at the second
   * character, 'a' is below 'c'.
   */
  public static final int rcv_country_code = 0x7f0801f3;
  public static final int rcv_lan_printer_list = 0x7f0801f4;
  public static final int rcv_model_child_dir = 0x7f0801f5;
  public static final int rcv_model_classification_list = 0x7f0801f6;
  public static final int rcv_model_file_handle_list = 0x7f0801f7;
  public static final int rcv_model_order = 0x7f0801f8;
  public static final int rcv_model_parent_dir = 0x7f0801f9;
  public static final int rcv_month_rank = 0x7f0801fa;
  public static final int rcv_net_file_list = 0x7f0801fb;
  public static final int rcv_output_gcode = 0x7f0801fc;
  public static final int rcv_print_his_list = 0x7f0801fd;
  public static final int rcv_printer_list = 0x7f0801fe;
  public static final int rcv_stl_setting_params_list = 0x7f0801ff;
  /**
   * rcv_topic_list sits at 0x7f080200, one above rcv_stl_setting_params_list at 0x7f0801ff,
   * although two hex digits change. In decimal these are 2131231232 and 2131231231.
   */
  public static final int rcv_topic_list = 0x7f080200;
  public static final int rcv_user_upload_list = 0x7f080201;
  public static final int realplay_loading = 0x7f080202;
  public static final int realplay_sv = 0x7f080203;
  public static final int realplay_tip_tv = 0x7f080204;
  public static final int recyview_modeltype = 0x7f080205;
  public static final int recyview_printhis = 0x7f080206;
  public static final int recyview_right_modelinfo = 0x7f080207;
  public static final int restart_preview = 0x7f080208;
  public static final int return_scan_result = 0x7f080209;
  public static final int right = 0x7f08020a;
  /**
   * The rl_ names cover 128 values, from rl_about at 0x7f08020b to rl_z_distance at 0x7f08028a.
   * Inside the run, rl_add_cam_dialog_bar precedes rl_add_camera because, after "rl_add_cam", '_'
   * (0x5F) is below 'e' (0x65).
   */
  public static final int rl_about = 0x7f08020b;
  public static final int rl_add_cam_dialog_bar = 0x7f08020c;
  public static final int rl_add_camera = 0x7f08020d;
  public static final int rl_add_new_params = 0x7f08020e;
  public static final int rl_address = 0x7f08020f;
  public static final int rl_angle_of_support = 0x7f080210;
  public static final int rl_avatar = 0x7f080211;
  public static final int rl_back_pre = 0x7f080212;
  public static final int rl_base_cam = 0x7f080213;
  public static final int rl_bed_temp = 0x7f080214;
  public static final int rl_bind_camera = 0x7f080215;
  public static final int rl_bind_lan = 0x7f080216;
  public static final int rl_bind_net = 0x7f080217;
  public static final int rl_birthday = 0x7f080218;
  public static final int rl_cam_control_pad = 0x7f080219;
  public static final int rl_cam_list_area = 0x7f08021a;
  public static final int rl_cam_play_area = 0x7f08021b;
  public static final int rl_cam_play_loading = 0x7f08021c;
  public static final int rl_cam_sn = 0x7f08021d;
  public static final int rl_cam_status = 0x7f08021e;
  public static final int rl_cam_verifycode = 0x7f08021f;
  public static final int rl_cam_view = 0x7f080220;
  public static final int rl_chinese = 0x7f080221;
  public static final int rl_clear_cache = 0x7f080222;
  public static final int rl_colleciton = 0x7f080223;
  public static final int rl_common_title_bar = 0x7f080224;
  public static final int rl_control_bar = 0x7f080225;
  public static final int rl_country = 0x7f080226;
  public static final int rl_depth = 0x7f080227;
  public static final int rl_digit_area = 0x7f080228;
  public static final int rl_disclaimer = 0x7f080229;
  public static final int rl_district = 0x7f08022a;
  public static final int rl_email = 0x7f08022b;
  public static final int rl_english = 0x7f08022c;
  public static final int rl_error_tips_text = 0x7f08022d;
  public static final int rl_evaluate = 0x7f08022e;
  public static final int rl_ez_plat = 0x7f08022f;
  public static final int rl_f_recommand = 0x7f080230;
  public static final int rl_filement_diameter = 0x7f080231;
  public static final int rl_fill_density = 0x7f080232;
  public static final int rl_fill_num = 0x7f080233;
  public static final int rl_fist_layer_speed = 0x7f080234;
  public static final int rl_gender = 0x7f080235;
  public static final int rl_head_count = 0x7f080236;
  public static final int rl_height = 0x7f080237;
  public static final int rl_hide_more_setting = 0x7f080238;
  public static final int rl_hot_user = 0x7f080239;
  public static final int rl_hotbed_type = 0x7f08023a;
  public static final int rl_index_loding = 0x7f08023b;
  public static final int rl_item_nomore = 0x7f08023c;
  public static final int rl_item_print_list = 0x7f08023d;
  public static final int rl_item_printer_edit = 0x7f08023e;
  public static final int rl_item_rank = 0x7f08023f;
  public static final int rl_item_topic = 0x7f080240;
  public static final int rl_lan_parmas = 0x7f080241;
  public static final int rl_lan_printer_default_cam_sn = 0x7f080242;
  public static final int rl_lan_printer_e_num = 0x7f080243;
  public static final int rl_lan_printer_h_b = 0x7f080244;
  public static final int rl_lan_printer_h_e = 0x7f080245;
  public static final int rl_lan_printer_ip = 0x7f080246;
  public static final int rl_lan_printer_ishotbed = 0x7f080247;
  public static final int rl_lan_printer_name = 0x7f080248;
  public static final int rl_lan_printer_preb = 0x7f080249;
  public static final int rl_lan_printer_pree = 0x7f08024a;
  public static final int rl_lan_temp_control = 0x7f08024b;
  public static final int rl_language = 0x7f08024c;
  public static final int rl_load_error = 0x7f08024d;
  public static final int rl_loading = 0x7f08024e;
  public static final int rl_lv_item_bg = 0x7f08024f;
  public static final int rl_main_borad = 0x7f080250;
  public static final int rl_model_lib = 0x7f080251;
  public static final int rl_model_lib_search = 0x7f080252;
  public static final int rl_model_lib_title_bar = 0x7f080253;
  public static final int rl_model_list_title = 0x7f080254;
  public static final int rl_model_man1 = 0x7f080255;
  public static final int rl_model_man2 = 0x7f080256;
  public static final int rl_model_man3 = 0x7f080257;
  public static final int rl_model_man4 = 0x7f080258;
  public static final int rl_modify_password = 0x7f080259;
  public static final int rl_my_upload = 0x7f08025a;
  public static final int rl_net_printer_2 = 0x7f08025b;
  public static final int rl_net_printer_bed_type = 0x7f08025c;
  public static final int rl_net_printer_cam_default_sn = 0x7f08025d;
  public static final int rl_netstatus = 0x7f08025e;
  public static final int rl_next_move = 0x7f08025f;
  public static final int rl_nickName = 0x7f080260;
  public static final int rl_no_result = 0x7f080261;
  public static final int rl_no_search_result = 0x7f080262;
  public static final int rl_no_search_result_lan = 0x7f080263;
  public static final int rl_nozzlesize = 0x7f080264;
  public static final int rl_only_rum_distance = 0x7f080265;
  public static final int rl_only_run_speed = 0x7f080266;
  public static final int rl_outerwall_num = 0x7f080267;
  public static final int rl_phone = 0x7f080268;
  public static final int rl_print_his = 0x7f080269;
  public static final int rl_print_speed = 0x7f08026a;
  public static final int rl_print_temp = 0x7f08026b;
  public static final int rl_printer_control = 0x7f08026c;
  public static final int rl_printer_name_bar = 0x7f08026d;
  public static final int rl_printting_title = 0x7f08026e;
  public static final int rl_pump_back_distance = 0x7f08026f;
  public static final int rl_pump_back_speed = 0x7f080270;
  public static final int rl_qr_code = 0x7f080271;
  public static final int rl_reg_by_email = 0x7f080272;
  public static final int rl_reg_by_phone = 0x7f080273;
  public static final int rl_rl_next_move = 0x7f080274;
  public static final int rl_rl_setting_size = 0x7f080275;
  public static final int rl_seal_layers = 0x7f080276;
  public static final int rl_setting = 0x7f080277;
  public static final int rl_setting_size = 0x7f080278;
  public static final int rl_show_cam = 0x7f080279;
  public static final int rl_show_more_setting = 0x7f08027a;
  public static final int rl_show_or_hide_cam = 0x7f08027b;
  public static final int rl_support_classify = 0x7f08027c;
  public static final int rl_support_side_num = 0x7f08027d;
  public static final int rl_switch_or_add_cam = 0x7f08027e;
  public static final int rl_tabbar = 0x7f08027f;
  public static final int rl_thickness_per_layer = 0x7f080280;
  public static final int rl_topic = 0x7f080281;
  public static final int rl_topic_list = 0x7f080282;
  public static final int rl_user_gender = 0x7f080283;
  public static final int rl_user_intro = 0x7f080284;
  public static final int rl_version_check = 0x7f080285;
  public static final int rl_width = 0x7f080286;
  public static final int rl_wifi = 0x7f080287;
  public static final int rl_wifipwd = 0x7f080288;
  public static final int rl_xy_distance = 0x7f080289;
  public static final int rl_z_distance = 0x7f08028a;
  /**
   * rp_printting_model_process precedes rp_progressBar because, after "rp_pr", 'i' is below 'o'.
   * rp_progressBar precedes rp_progressBar_read_file by the prefix rule. The four rp_ values are
   * 0x7f08028b to 0x7f08028e.
   */
  public static final int rp_compress_progressBar = 0x7f08028b;
  public static final int rp_printting_model_process = 0x7f08028c;
  public static final int rp_progressBar = 0x7f08028d;
  public static final int rp_progressBar_read_file = 0x7f08028e;
  public static final int screen = 0x7f08028f;
  /**
   * scroll (0x7f080290) starts a run of five whose order rests on case. scrollIndicatorDown,
   * scrollIndicatorUp and scrollView come before scrollable because the capitals 'I' (0x49) and
   * 'V' (0x56) are below lowercase 'a' (0x61). That gives 0x7f080291 to 0x7f080294 in that order.
   */
  public static final int scroll = 0x7f080290;
  public static final int scrollIndicatorDown = 0x7f080291;
  public static final int scrollIndicatorUp = 0x7f080292;
  public static final int scrollView = 0x7f080293;
  public static final int scrollable = 0x7f080294;
  public static final int scv_lan_printer_parmas = 0x7f080295;
  public static final int scv_model_detail_content = 0x7f080296;
  public static final int scv_net_printer_parmas = 0x7f080297;
  public static final int search_badge = 0x7f080298;
  public static final int search_bar = 0x7f080299;
  public static final int search_button = 0x7f08029a;
  public static final int search_close_btn = 0x7f08029b;
  public static final int search_edit_frame = 0x7f08029c;
  public static final int search_go_btn = 0x7f08029d;
  public static final int search_mag_icon = 0x7f08029e;
  public static final int search_plate = 0x7f08029f;
  public static final int search_src_text = 0x7f0802a0;
  public static final int search_voice_btn = 0x7f0802a1;
  /**
   * The six seekbar_ names take 0x7f0802a2 to 0x7f0802a7 in letter order: extrusion1, extrusion2,
   * fan, hot_bed, rate, setting_size. select_dialog_listview follows at 0x7f0802a8 because, at the
   * third character, 'e' is below 'l'.
   */
  public static final int seekbar_extrusion1 = 0x7f0802a2;
  public static final int seekbar_extrusion2 = 0x7f0802a3;
  public static final int seekbar_fan = 0x7f0802a4;
  public static final int seekbar_hot_bed = 0x7f0802a5;
  public static final int seekbar_rate = 0x7f0802a6;
  public static final int seekbar_setting_size = 0x7f0802a7;
  public static final int select_dialog_listview = 0x7f0802a8;
  public static final int shortcut = 0x7f0802a9;
  /**
   * showCustom, showHome and showTitle are ordered C, H, T at 0x7f0802aa to 0x7f0802ac, so their
   * capitals decide the order. shortcut precedes them because, at the fourth character, 'r' is
   * below 'w'.
   */
  public static final int showCustom = 0x7f0802aa;
  public static final int showHome = 0x7f0802ab;
  public static final int showTitle = 0x7f0802ac;
  public static final int slbtn_item_net_printer = 0x7f0802ad;
  public static final int smssdk_authorize_dialog_accept_tv = 0x7f0802ae;
  public static final int smssdk_authorize_dialog_do_not_ask_cb = 0x7f0802af;
  public static final int smssdk_authorize_dialog_logo_iv = 0x7f0802b0;
  public static final int smssdk_authorize_dialog_reject_tv = 0x7f0802b1;
  public static final int smssdk_authorize_dialog_title_tv = 0x7f0802b2;
  public static final int smssdk_authorize_dialog_usage_tv = 0x7f0802b3;
  public static final int snackbar_action = 0x7f0802b4;
  public static final int snackbar_text = 0x7f0802b5;
  public static final int snap = 0x7f0802b6;
  public static final int solo = 0x7f0802b7;
  public static final int spacer = 0x7f0802b8;
  public static final int spinner_indicator_choose = 0x7f0802b9;
  public static final int split_action_bar = 0x7f0802ba;
  public static final int spread = 0x7f0802bb;
  public static final int spread_inside = 0x7f0802bc;
  public static final int src_atop = 0x7f0802bd;
  public static final int src_in = 0x7f0802be;
  public static final int src_over = 0x7f0802bf;
  public static final int ssdk_sina_web_title_id = 0x7f0802c0;
  public static final int ssdk_sms_id_clCountry = 0x7f0802c1;
  public static final int ssdk_sms_id_et_put_identify = 0x7f0802c2;
  public static final int ssdk_sms_id_ivSearch = 0x7f0802c3;
  public static final int ssdk_sms_id_iv_clear = 0x7f0802c4;
  public static final int ssdk_sms_id_llSearch = 0x7f0802c5;
  public static final int ssdk_sms_id_llTitle = 0x7f0802c6;
  public static final int ssdk_sms_id_ll_back = 0x7f0802c7;
  public static final int ssdk_sms_id_tv_title = 0x7f0802c8;
  /**
   * start (0x7f0802c9) precedes status_bar_latest_event_content because, at the fourth character,
   * 'r' is below 't'. That name in turn precedes submit_area because 't' is below 'u'.
   */
  public static final int start = 0x7f0802c9;
  public static final int status_bar_latest_event_content = 0x7f0802ca;
  public static final int submit_area = 0x7f0802cb;
  public static final int sv_prepare_setting = 0x7f0802cc;
  public static final int sw_fan = 0x7f0802cd;
  public static final int sw_index = 0x7f0802ce;
  public static final int swipe_model_list_layout = 0x7f0802cf;
  public static final int swipe_printhis_layout = 0x7f0802d0;
  public static final int switch_alarm = 0x7f0802d1;
  public static final int switch_encrypt = 0x7f0802d2;
  public static final int switch_machine_center_is_zero = 0x7f0802d3;
  /**
   * tabMode (0x7f0802d4) precedes tab_print (0x7f0802d5) because 'M' (0x4D) is below '_' (0x5F),
   * the same case rule as listMode and list_item.
   */
  public static final int tabMode = 0x7f0802d4;
  public static final int tab_print = 0x7f0802d5;
  /**
   * text starts a run of seven, 0x7f0802d6 to 0x7f0802dc, whose order follows the next character's
   * code. Order: end of name first, then '2' (0x32), 'S' (0x53), 'V' (0x56) and '_' (0x5F). That
   * yields text, text2, textSpacerNoButtons, textView, textView1, textView2, text_view.
   */
  public static final int text = 0x7f0802d6;
  public static final int text2 = 0x7f0802d7;
  public static final int textSpacerNoButtons = 0x7f0802d8;
  public static final int textView = 0x7f0802d9;
  public static final int textView1 = 0x7f0802da;
  public static final int textView2 = 0x7f0802db;
  public static final int text_view = 0x7f0802dc;
  public static final int time = 0x7f0802dd;
  public static final int title = 0x7f0802de;
  public static final int title_template = 0x7f0802df;
  public static final int top = 0x7f0802e0;
  public static final int topPanel = 0x7f0802e1;
  public static final int touch_outside = 0x7f0802e2;
  public static final int triangle_view = 0x7f0802e3;
  /**
   * The tv_ names are the largest run: 366 values from tv_about_concept at 0x7f0802e4 (position
   * 740) to tv_zone_ver at 0x7f080451 (position 1105). Adding or removing any name that sorts
   * before tv_zone_ver shifts every tv_ value after it by one.
   */
  public static final int tv_about_concept = 0x7f0802e4;
  public static final int tv_about_intro1 = 0x7f0802e5;
  public static final int tv_about_lable1 = 0x7f0802e6;
  public static final int tv_about_lable2 = 0x7f0802e7;
  public static final int tv_about_us = 0x7f0802e8;
  public static final int tv_add_cam_commit = 0x7f0802e9;
  public static final int tv_address = 0x7f0802ea;
  public static final int tv_adjust = 0x7f0802eb;
  public static final int tv_ajust_print = 0x7f0802ec;
  public static final int tv_angle_of_support = 0x7f0802ed;
  public static final int tv_avatar = 0x7f0802ee;
  public static final int tv_backup = 0x7f0802ef;
  public static final int tv_backup_filament = 0x7f0802f0;
  public static final int tv_baizhong_email = 0x7f0802f1;
  public static final int tv_baizhong_name = 0x7f0802f2;
  public static final int tv_baizhong_net = 0x7f0802f3;
  public static final int tv_baizhong_wechat = 0x7f0802f4;
  public static final int tv_bar_title = 0x7f0802f5;
  public static final int tv_bed_current = 0x7f0802f6;
  public static final int tv_bed_target = 0x7f0802f7;
  public static final int tv_bed_temp = 0x7f0802f8;
  public static final int tv_bind_by_hand_input = 0x7f0802f9;
  public static final int tv_bind_by_scan = 0x7f0802fa;
  public static final int tv_bind_mail_title = 0x7f0802fb;
  public static final int tv_bind_printer = 0x7f0802fc;
  public static final int tv_birthday = 0x7f0802fd;
  public static final int tv_bottom = 0x7f0802fe;
  public static final int tv_bottom_model_library = 0x7f0802ff;
  public static final int tv_bottom_myself = 0x7f080300;
  public static final int tv_cache_size = 0x7f080301;
  public static final int tv_cam_encrypt = 0x7f080302;
  public static final int tv_cam_name = 0x7f080303;
  public static final int tv_cam_play_level = 0x7f080304;
  public static final int tv_cam_serials_num = 0x7f080305;
  public static final int tv_cam_sn = 0x7f080306;
  public static final int tv_cam_sn_p = 0x7f080307;
  public static final int tv_cam_state = 0x7f080308;
  public static final int tv_cam_state_title = 0x7f080309;
  public static final int tv_cam_unbind = 0x7f08030a;
  public static final int tv_cancel = 0x7f08030b;
  public static final int tv_cancel_print = 0x7f08030c;
  public static final int tv_cancel_title = 0x7f08030d;
  /**
   * Capitals inside a suffix sort like anywhere else. tv_ccf_BedCurrentValue (0x7f08030e) precedes
   * tv_ccf_BedMaxValue because 'C' is below 'M'. Both come before the four tv_ccf_Extrusion1
   * names, which end at 0x7f080313. The whole tv_ccf_ group precedes tv_check because, after
   * "tv_c", 'c' is below 'h'.
   */
  public static final int tv_ccf_BedCurrentValue = 0x7f08030e;
  public static final int tv_ccf_BedMaxValue = 0x7f08030f;
  public static final int tv_ccf_Extrusion1CurrentValue1 = 0x7f080310;
  public static final int tv_ccf_Extrusion1CurrentValue2 = 0x7f080311;
  public static final int tv_ccf_Extrusion1MaxValue1 = 0x7f080312;
  public static final int tv_ccf_Extrusion1MaxValue2 = 0x7f080313;
  public static final int tv_check = 0x7f080314;
  public static final int tv_cimfir_change = 0x7f080315;
  public static final int tv_close_get_verfication = 0x7f080316;
  public static final int tv_collection = 0x7f080317;
  public static final int tv_complete_trans = 0x7f080318;
  public static final int tv_compress_progress = 0x7f080319;
  public static final int tv_confirm_modify = 0x7f08031a;
  public static final int tv_confirm_to_print = 0x7f08031b;
  public static final int tv_connet_cancel = 0x7f08031c;
  public static final int tv_connet_comfir_cancel = 0x7f08031d;
  public static final int tv_connet_result = 0x7f08031e;
  public static final int tv_connet_status = 0x7f08031f;
  public static final int tv_contact = 0x7f080320;
  public static final int tv_contact_name = 0x7f080321;
  public static final int tv_contact_phones = 0x7f080322;
  public static final int tv_cool_down = 0x7f080323;
  public static final int tv_country = 0x7f080324;
  public static final int tv_country_code = 0x7f080325;
  public static final int tv_country_num = 0x7f080326;
  public static final int tv_current_info = 0x7f080327;
  public static final int tv_current_model_size = 0x7f080328;
  public static final int tv_current_progress = 0x7f080329;
  public static final int tv_current_size = 0x7f08032a;
  public static final int tv_cursor_bind_phone = 0x7f08032b;
  public static final int tv_cursor_bind_phonenum = 0x7f08032c;
  public static final int tv_delete_complete = 0x7f08032d;
  public static final int tv_depth = 0x7f08032e;
  public static final int tv_dialog_hint = 0x7f08032f;
  public static final int tv_dialog_title = 0x7f080330;
  public static final int tv_digital_process = 0x7f080331;
  public static final int tv_diliver = 0x7f080332;
  public static final int tv_diliver1 = 0x7f080333;
  public static final int tv_diliver2 = 0x7f080334;
  public static final int tv_disclaimer = 0x7f080335;
  public static final int tv_disclaimer_intro = 0x7f080336;
  public static final int tv_district = 0x7f080337;
  public static final int tv_e1_current = 0x7f080338;
  public static final int tv_e1_target = 0x7f080339;
  public static final int tv_e2_current = 0x7f08033a;
  public static final int tv_e2_target = 0x7f08033b;
  public static final int tv_email = 0x7f08033c;
  public static final int tv_encrypt_btn = 0x7f08033d;
  public static final int tv_error_hint = 0x7f08033e;
  public static final int tv_evaluate = 0x7f08033f;
  public static final int tv_extrusion1 = 0x7f080340;
  public static final int tv_extrusion1_current_value = 0x7f080341;
  public static final int tv_extrusion1_max_value = 0x7f080342;
  public static final int tv_extrusion1_max_value_left = 0x7f080343;
  public static final int tv_extrusion1_max_value_right = 0x7f080344;
  public static final int tv_extrusion1_value = 0x7f080345;
  public static final int tv_extrusion2 = 0x7f080346;
  public static final int tv_extrusion2_current_value = 0x7f080347;
  public static final int tv_extrusion2_max_value = 0x7f080348;
  public static final int tv_extrusion2_max_value_left = 0x7f080349;
  public static final int tv_extrusion2_max_value_right = 0x7f08034a;
  public static final int tv_extrusion2_value = 0x7f08034b;
  public static final int tv_ez_plat = 0x7f08034c;
  public static final int tv_fan = 0x7f08034d;
  public static final int tv_fan_close = 0x7f08034e;
  public static final int tv_fan_curretn_value = 0x7f08034f;
  public static final int tv_fan_max_value_left = 0x7f080350;
  public static final int tv_fan_max_value_right = 0x7f080351;
  public static final int tv_fan_min_value = 0x7f080352;
  public static final int tv_fan_open = 0x7f080353;
  public static final int tv_fan_value = 0x7f080354;
  public static final int tv_feedback_title = 0x7f080355;
  public static final int tv_file_list = 0x7f080356;
  public static final int tv_file_name = 0x7f080357;
  public static final int tv_file_size = 0x7f080358;
  public static final int tv_filement_diameter = 0x7f080359;
  public static final int tv_fill_density = 0x7f08035a;
  public static final int tv_fill_num = 0x7f08035b;
  public static final int tv_first_layer_speed = 0x7f08035c;
  public static final int tv_forget_pwd = 0x7f08035d;
  public static final int tv_forward_filament = 0x7f08035e;
  public static final int tv_gcode_label = 0x7f08035f;
  public static final int tv_gcode_recive = 0x7f080360;
  public static final int tv_gender = 0x7f080361;
  public static final int tv_head_count = 0x7f080362;
  public static final int tv_height = 0x7f080363;
  public static final int tv_hot_bed = 0x7f080364;
  public static final int tv_hot_bed_current_value = 0x7f080365;
  public static final int tv_hot_bed_line = 0x7f080366;
  public static final int tv_hot_bed_max_value = 0x7f080367;
  public static final int tv_hot_bed_max_value_left = 0x7f080368;
  public static final int tv_hot_bed_max_value_right = 0x7f080369;
  public static final int tv_hot_bed_min_value = 0x7f08036a;
  public static final int tv_hot_bed_value = 0x7f08036b;
  public static final int tv_hot_fan_current_value = 0x7f08036c;
  public static final int tv_hot_type = 0x7f08036d;
  public static final int tv_hotbed_type = 0x7f08036e;
  public static final int tv_identify_notify = 0x7f08036f;
  public static final int tv_image_label = 0x7f080370;
  public static final int tv_index_loding = 0x7f080371;
  public static final int tv_invite_hint = 0x7f080372;
  public static final int tv_is_edit_machine = 0x7f080373;
  public static final int tv_is_edit_pumpback = 0x7f080374;
  public static final int tv_item_model_intro = 0x7f080375;
  public static final int tv_item_model_order = 0x7f080376;
  public static final int tv_item_model_parent_dir = 0x7f080377;
  public static final int tv_item_model_recommand1 = 0x7f080378;
  public static final int tv_item_model_recommand2 = 0x7f080379;
  public static final int tv_item_model_recommand3 = 0x7f08037a;
  public static final int tv_item_printer_another_name = 0x7f08037b;
  public static final int tv_item_printer_binded = 0x7f08037c;
  public static final int tv_item_printer_brand = 0x7f08037d;
  public static final int tv_item_printer_id = 0x7f08037e;
  public static final int tv_item_printer_ipAdress = 0x7f08037f;
  public static final int tv_item_printer_model = 0x7f080380;
  public static final int tv_item_printer_outlink = 0x7f080381;
  public static final int tv_item_rank_index = 0x7f080382;
  public static final int tv_item_topic_intro = 0x7f080383;
  public static final int tv_item_topic_title = 0x7f080384;
  /**
   * tv_key_0 to tv_key_9 take 0x7f080385 to 0x7f08038e in digit order, because single digits sort
   * numerically as characters. So tv_key_0 + d gives tv_key_d for d from 0 to 9; for example, d =
   * 7 gives 0x7f08038c, which is tv_key_7. At d = 10 the sum reaches tv_key_back at 0x7f08038f,
   * and d = 11 reaches tv_key_point at 0x7f080390.
   */
  public static final int tv_key_0 = 0x7f080385;
  public static final int tv_key_1 = 0x7f080386;
  public static final int tv_key_2 = 0x7f080387;
  public static final int tv_key_3 = 0x7f080388;
  public static final int tv_key_4 = 0x7f080389;
  public static final int tv_key_5 = 0x7f08038a;
  public static final int tv_key_6 = 0x7f08038b;
  public static final int tv_key_7 = 0x7f08038c;
  public static final int tv_key_8 = 0x7f08038d;
  public static final int tv_key_9 = 0x7f08038e;
  public static final int tv_key_back = 0x7f08038f;
  public static final int tv_key_point = 0x7f080390;
  public static final int tv_lan_printer_default_cam_sn = 0x7f080391;
  public static final int tv_lan_printer_e_num = 0x7f080392;
  public static final int tv_lan_printer_h_b = 0x7f080393;
  public static final int tv_lan_printer_h_e = 0x7f080394;
  public static final int tv_lan_printer_ip = 0x7f080395;
  public static final int tv_lan_printer_ishotbed = 0x7f080396;
  public static final int tv_lan_printer_name = 0x7f080397;
  public static final int tv_lan_printer_params_title = 0x7f080398;
  public static final int tv_lan_printer_params_value1 = 0x7f080399;
  public static final int tv_lan_printer_params_value2 = 0x7f08039a;
  public static final int tv_lan_printer_pre_b = 0x7f08039b;
  public static final int tv_lan_printer_pree = 0x7f08039c;
  public static final int tv_lan_printer_tab = 0x7f08039d;
  public static final int tv_lan_printer_title = 0x7f08039e;
  public static final int tv_language = 0x7f08039f;
  public static final int tv_latest_upload = 0x7f0803a0;
  public static final int tv_left = 0x7f0803a1;
  public static final int tv_left_modeltype = 0x7f0803a2;
  public static final int tv_load_again = 0x7f0803a3;
  public static final int tv_load_again_lan = 0x7f0803a4;
  public static final int tv_load_error = 0x7f0803a5;
  public static final int tv_loding = 0x7f0803a6;
  public static final int tv_login = 0x7f0803a7;
  public static final int tv_logout = 0x7f0803a8;
  public static final int tv_main_board = 0x7f0803a9;
  public static final int tv_min_extrusion1_value = 0x7f0803aa;
  public static final int tv_min_extrusion2_value = 0x7f0803ab;
  public static final int tv_model_classify = 0x7f0803ac;
  public static final int tv_model_collected_count = 0x7f0803ad;
  public static final int tv_model_collection = 0x7f0803ae;
  public static final int tv_model_description = 0x7f0803af;
  public static final int tv_model_detail_collectioncount = 0x7f0803b0;
  public static final int tv_model_detail_createtime = 0x7f0803b1;
  public static final int tv_model_detail_downloadcount = 0x7f0803b2;
  public static final int tv_model_detail_name = 0x7f0803b3;
  public static final int tv_model_detail_title = 0x7f0803b4;
  public static final int tv_model_download_count = 0x7f0803b5;
  public static final int tv_model_file_name = 0x7f0803b6;
  public static final int tv_model_lib_nav = 0x7f0803b7;
  public static final int tv_model_lib_title = 0x7f0803b8;
  public static final int tv_model_list_file_exe = 0x7f0803b9;
  public static final int tv_model_list_file_name = 0x7f0803ba;
  public static final int tv_model_list_file_size = 0x7f0803bb;
  public static final int tv_model_man1 = 0x7f0803bc;
  public static final int tv_model_man2 = 0x7f0803bd;
  public static final int tv_model_man3 = 0x7f0803be;
  public static final int tv_model_man4 = 0x7f0803bf;
  public static final int tv_model_name = 0x7f0803c0;
  public static final int tv_model_name_label = 0x7f0803c1;
  public static final int tv_model_order = 0x7f0803c2;
  public static final int tv_model_user = 0x7f0803c3;
  public static final int tv_modify_userinfo_title = 0x7f0803c4;
  public static final int tv_more_type = 0x7f0803c5;
  public static final int tv_name = 0x7f0803c6;
  public static final int tv_need_wifi = 0x7f0803c7;
  public static final int tv_net_file_root = 0x7f0803c8;
  public static final int tv_net_printer_bedtype = 0x7f0803c9;
  public static final int tv_net_printer_cam_default_sn = 0x7f0803ca;
  public static final int tv_net_printer_tab = 0x7f0803cb;
  public static final int tv_net_printer_title = 0x7f0803cc;
  public static final int tv_next_move = 0x7f0803cd;
  public static final int tv_nickname = 0x7f0803ce;
  public static final int tv_no_result = 0x7f0803cf;
  public static final int tv_no_search_result = 0x7f0803d0;
  public static final int tv_no_search_result_lan = 0x7f0803d1;
  public static final int tv_nomore = 0x7f0803d2;
  public static final int tv_nozzlesize = 0x7f0803d3;
  public static final int tv_ok = 0x7f0803d4;
  public static final int tv_only_run_distance = 0x7f0803d5;
  public static final int tv_only_run_speed = 0x7f0803d6;
  public static final int tv_operation_tips = 0x7f0803d7;
  public static final int tv_option_detail = 0x7f0803d8;
  public static final int tv_outerwall_num = 0x7f0803d9;
  public static final int tv_params_remark = 0x7f0803da;
  public static final int tv_pause_or_resume = 0x7f0803db;
  public static final int tv_phone = 0x7f0803dc;
  public static final int tv_phone2 = 0x7f0803dd;
  public static final int tv_phone_ver = 0x7f0803de;
  public static final int tv_play_time = 0x7f0803df;
  public static final int tv_pre_heat = 0x7f0803e0;
  public static final int tv_print = 0x7f0803e1;
  public static final int tv_print_his = 0x7f0803e2;
  public static final int tv_print_his_model_name = 0x7f0803e3;
  public static final int tv_print_his_spend_time = 0x7f0803e4;
  public static final int tv_print_his_time = 0x7f0803e5;
  public static final int tv_print_his_upload_name = 0x7f0803e6;
  public static final int tv_print_model_name = 0x7f0803e7;
  public static final int tv_print_model_size = 0x7f0803e8;
  public static final int tv_print_numbers = 0x7f0803e9;
  public static final int tv_print_numbers_label = 0x7f0803ea;
  public static final int tv_print_speed = 0x7f0803eb;
  public static final int tv_print_temp = 0x7f0803ec;
  public static final int tv_print_time = 0x7f0803ed;
  public static final int tv_print_time_label = 0x7f0803ee;
  public static final int tv_printed_file_name = 0x7f0803ef;
  public static final int tv_printed_time = 0x7f0803f0;
  public static final int tv_printer_brand = 0x7f0803f1;
  public static final int tv_printer_model = 0x7f0803f2;
  public static final int tv_printer_name = 0x7f0803f3;
  public static final int tv_printer_name_bar = 0x7f0803f4;
  public static final int tv_printer_name_label = 0x7f0803f5;
  public static final int tv_printer_number = 0x7f0803f6;
  public static final int tv_printer_params_title = 0x7f0803f7;
  public static final int tv_printer_tips = 0x7f0803f8;
  public static final int tv_printhis_model_collectnum = 0x7f0803f9;
  public static final int tv_printint_option = 0x7f0803fa;
  public static final int tv_printtime_title = 0x7f0803fb;
  public static final int tv_printting_bed_current_temp = 0x7f0803fc;
  public static final int tv_printting_bed_line = 0x7f0803fd;
  public static final int tv_printting_bed_max_temp = 0x7f0803fe;
  public static final int tv_printting_extrusion1_current_temp = 0x7f0803ff;
  public static final int tv_printting_extrusion1_max_temp = 0x7f080400;
  public static final int tv_printting_extrusion2_current_temp = 0x7f080401;
  public static final int tv_printting_extrusion2_max_temp = 0x7f080402;
  public static final int tv_printting_fanspeed_current_temp = 0x7f080403;
  public static final int tv_printting_model_digit_process = 0x7f080404;
  public static final int tv_printting_model_name = 0x7f080405;
  public static final int tv_profile_phone = 0x7f080406;
  public static final int tv_profile_rebind = 0x7f080407;
  public static final int tv_progress = 0x7f080408;
  public static final int tv_pump_back_distance = 0x7f080409;
  public static final int tv_pump_back_speed = 0x7f08040a;
  public static final int tv_rank_index_name = 0x7f08040b;
  public static final int tv_rank_me = 0x7f08040c;
  public static final int tv_rank_model_count = 0x7f08040d;
  public static final int tv_rate = 0x7f08040e;
  public static final int tv_rate_current_value = 0x7f08040f;
  public static final int tv_rate_max_value_left = 0x7f080410;
  public static final int tv_rate_max_value_right = 0x7f080411;
  public static final int tv_rate_min_value = 0x7f080412;
  public static final int tv_rate_value = 0x7f080413;
  public static final int tv_readed_count = 0x7f080414;
  public static final int tv_recommend = 0x7f080415;
  public static final int tv_register = 0x7f080416;
  public static final int tv_register_complete = 0x7f080417;
  public static final int tv_repeat_code = 0x7f080418;
  public static final int tv_repeat_hint = 0x7f080419;
  public static final int tv_resend = 0x7f08041a;
  public static final int tv_reset_ok = 0x7f08041b;
  public static final int tv_reset_tips = 0x7f08041c;
  public static final int tv_right = 0x7f08041d;
  public static final int tv_save_language = 0x7f08041e;
  public static final int tv_save_to_add = 0x7f08041f;
  public static final int tv_scale_vertical = 0x7f080420;
  public static final int tv_seal_layers = 0x7f080421;
  public static final int tv_search = 0x7f080422;
  public static final int tv_search_item = 0x7f080423;
  public static final int tv_send_email = 0x7f080424;
  public static final int tv_sepertor = 0x7f080425;
  public static final int tv_size = 0x7f080426;
  public static final int tv_size_title = 0x7f080427;
  public static final int tv_software_support_title = 0x7f080428;
  public static final int tv_specialist_model = 0x7f080429;
  public static final int tv_stl_setting_params_title = 0x7f08042a;
  public static final int tv_sumbit_feedback = 0x7f08042b;
  public static final int tv_summit_reset = 0x7f08042c;
  public static final int tv_support_classify = 0x7f08042d;
  public static final int tv_support_side_num = 0x7f08042e;
  public static final int tv_tab_camera = 0x7f08042f;
  public static final int tv_tab_handle_con = 0x7f080430;
  public static final int tv_tab_lan = 0x7f080431;
  public static final int tv_tab_wan = 0x7f080432;
  public static final int tv_tbn_printcontrol = 0x7f080433;
  public static final int tv_temp1 = 0x7f080434;
  public static final int tv_thickness = 0x7f080435;
  public static final int tv_title = 0x7f080436;
  public static final int tv_top = 0x7f080437;
  public static final int tv_topic_intro = 0x7f080438;
  public static final int tv_topic_latest = 0x7f080439;
  public static final int tv_topic_most = 0x7f08043a;
  public static final int tv_topic_name = 0x7f08043b;
  public static final int tv_topic_time = 0x7f08043c;
  public static final int tv_topic_title = 0x7f08043d;
  public static final int tv_topicintro = 0x7f08043e;
  public static final int tv_total_size = 0x7f08043f;
  public static final int tv_unreceive_identify = 0x7f080440;
  public static final int tv_upload_time = 0x7f080441;
  public static final int tv_user_name = 0x7f080442;
  public static final int tv_user_upload_count = 0x7f080443;
  public static final int tv_user_upload_title = 0x7f080444;
  public static final int tv_username = 0x7f080445;
  public static final int tv_version = 0x7f080446;
  public static final int tv_voice = 0x7f080447;
  public static final int tv_width = 0x7f080448;
  public static final int tv_wifi_config_tips = 0x7f080449;
  public static final int tv_wifi_ok = 0x7f08044a;
  public static final int tv_wificonfig = 0x7f08044b;
  public static final int tv_x_size = 0x7f08044c;
  public static final int tv_xy_distance = 0x7f08044d;
  public static final int tv_y_size = 0x7f08044e;
  public static final int tv_z_distace = 0x7f08044f;
  public static final int tv_z_size = 0x7f080450;
  public static final int tv_zone_ver = 0x7f080451;
  /**
   * txtResult follows the whole tv_ run at 0x7f080452 because, at the second character, 'v' (0x76)
   * is below 'x' (0x78).
   */
  public static final int txtResult = 0x7f080452;
  public static final int up = 0x7f080453;
  public static final int useLogo = 0x7f080454;
  /**
   * vTop (0x7f080455) precedes v_collection_line because 'T' (0x54) is below '_' (0x5F). The v_
   * names then run to v_recommend_line at 0x7f08045c.
   */
  public static final int vTop = 0x7f080455;
  public static final int v_collection_line = 0x7f080456;
  public static final int v_detail_list_decoration = 0x7f080457;
  public static final int v_item_decoration = 0x7f080458;
  public static final int v_item_model_file_line = 0x7f080459;
  public static final int v_line = 0x7f08045a;
  public static final int v_printhis_line = 0x7f08045b;
  public static final int v_recommend_line = 0x7f08045c;
  /**
   * vertical (0x7f08045d) follows every v_ name because '_' is below 'e'. view_offset_helper
   * precedes viewfinder_view because, after "view", '_' is below 'f'.
   */
  public static final int vertical = 0x7f08045d;
  public static final int view_offset_helper = 0x7f08045e;
  public static final int viewfinder_view = 0x7f08045f;
  /**
   * The four vp_ names take 0x7f080460 to 0x7f080463 in letter order. vw_divider2 follows at
   * 0x7f080464 because, at the second character, 'p' is below 'w'.
   */
  public static final int vp_equipment_detail = 0x7f080460;
  public static final int vp_image_viewpager = 0x7f080461;
  public static final int vp_printer_detail = 0x7f080462;
  public static final int vp_recommend_model = 0x7f080463;
  public static final int vw_divider2 = 0x7f080464;
  /**
   * withText (0x7f080465) precedes wrap because, at the second character, 'i' is below 'r'. wrap
   * (0x7f080466) precedes wrap_content (0x7f080467) by the prefix rule.
   */
  public static final int withText = 0x7f080465;
  public static final int wrap = 0x7f080466;
  public static final int wrap_content = 0x7f080467;
  /**
   * The last six entries form three add/sub pairs. x_add 0x7f080468, x_sub 0x7f080469, y_add
   * 0x7f08046a, y_sub 0x7f08046b, z_add 0x7f08046c, z_sub 0x7f08046d. In each pair the sub value
   * is the add value plus one, and each add value is even. That pattern holds only while nothing
   * sorts between them.
   */
  public static final int x_add = 0x7f080468;
  public static final int x_sub = 0x7f080469;
  public static final int y_add = 0x7f08046a;
  public static final int y_sub = 0x7f08046b;
  public static final int z_add = 0x7f08046c;
  /**
   * Highest value in the table: position 1133, so 0x7f080000 + 0x46d = 0x7f08046d, or 2131231853.
   * A name sorting after z_sub would take 0x7f08046e. A name inserted anywhere earlier would keep
   * the table gap-free only if every later value moved up by one.
   */
  public static final int z_sub = 0x7f08046d;
}
