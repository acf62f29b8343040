/*
 * Holds a flat table of named int identifiers, one public static field per name, with no methods
 * and no logic. The values start at 2131231205 and rise by exactly one from each field to the
 * next, ending at 2131231830. The fields are listed in the order their names sort under
 * String.compareTo, so the 626 fields carry 626 distinct values with no gaps. Other code reads a
 * field by name to get its number. Nothing here maps a number back to a name, so any reverse
 * lookup has to rely on this consecutive layout or build its own map.
 */
package app.res;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so callers write
 * DrawableIds.name and no instance carries state. The fields are not final, so they are not
 * compile-time constants. Each use reads the field at run time instead of having the number copied
 * into the calling class, and none of these fields can appear as a case label in a switch. Without
 * final, any code in the program can also assign a new number to a field, and the value no longer
 * follows the one-step, no-duplicate sequence described below.
 */
public final class DrawableIds {
    /**
     * This first entry is the base of the whole sequence: the field at zero-based position n holds
     * 2131231205 + n. For example, the field at position 3 holds 2131231205 + 3 = 2131231208,
     * which is the value given to abc_btn_check_material three fields below. The 79 fields that
     * begin with abc_ take the values 2131231205 through 2131231283, one after another.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131231205;
    /**
     * Every value after the first depends on how many names sort before it. If one name is
     * inserted anywhere above a field, that field and every field after it must move up by one to
     * keep the sequence. Any number stored elsewhere, or any arithmetic such as base plus offset,
     * would then point at a different name.
     */
    public static int abc_action_bar_item_background_material = 2131231206;
    public static int abc_btn_borderless_material = 2131231207;
    public static int abc_btn_check_material = 2131231208;
    public static int abc_btn_check_material_anim = 2131231209;
    /**
     * The numeric suffixes 000 and 015 are compared as text, one character at a time, not as
     * numbers. They come out in numeric order here only because both have three digits. A suffix
     * _5 would sort after _015, because '5' is greater than '0', even though 5 is less than 15.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2131231210;
    public static int abc_btn_check_to_on_mtrl_015 = 2131231211;
    public static int abc_btn_colored_material = 2131231212;
    public static int abc_btn_default_mtrl_shape = 2131231213;
    public static int abc_btn_radio_material = 2131231214;
    public static int abc_btn_radio_material_anim = 2131231215;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131231216;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131231217;
    /**
     * These five-digit suffixes, 00001 and 00012, keep numeric order for the same reason: they are
     * the same length. They receive 2131231218 and 2131231219.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131231218;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131231219;
    public static int abc_cab_background_internal_bg = 2131231220;
    public static int abc_cab_background_top_material = 2131231221;
    public static int abc_cab_background_top_mtrl_alpha = 2131231222;
    public static int abc_control_background_material = 2131231223;
    public static int abc_dialog_material_background = 2131231224;
    public static int abc_edit_text_material = 2131231225;
    public static int abc_ic_ab_back_material = 2131231226;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131231227;
    public static int abc_ic_clear_material = 2131231228;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131231229;
    public static int abc_ic_go_search_api_material = 2131231230;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131231231;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131231232;
    public static int abc_ic_menu_overflow_material = 2131231233;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131231234;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131231235;
    public static int abc_ic_menu_share_mtrl_alpha = 2131231236;
    public static int abc_ic_search_api_material = 2131231237;
    public static int abc_ic_voice_search_api_material = 2131231238;
    public static int abc_item_background_holo_dark = 2131231239;
    public static int abc_item_background_holo_light = 2131231240;
    public static int abc_list_divider_material = 2131231241;
    public static int abc_list_divider_mtrl_alpha = 2131231242;
    public static int abc_list_focused_holo = 2131231243;
    public static int abc_list_longpressed_holo = 2131231244;
    public static int abc_list_pressed_holo_dark = 2131231245;
    public static int abc_list_pressed_holo_light = 2131231246;
    /**
     * Long names follow the same character-by-character rule. The three names with the stem
     * abc_list_selector_ sort as background, then disabled, then holo, because 'b' < 'd' < 'h'.
     * They take consecutive values from 2131231247 to 2131231252 in that order.
     */
    public static int abc_list_selector_background_transition_holo_dark = 2131231247;
    public static int abc_list_selector_background_transition_holo_light = 2131231248;
    public static int abc_list_selector_disabled_holo_dark = 2131231249;
    public static int abc_list_selector_disabled_holo_light = 2131231250;
    public static int abc_list_selector_holo_dark = 2131231251;
    public static int abc_list_selector_holo_light = 2131231252;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131231253;
    public static int abc_popup_background_mtrl_mult = 2131231254;
    public static int abc_ratingbar_indicator_material = 2131231255;
    public static int abc_ratingbar_material = 2131231256;
    public static int abc_ratingbar_small_material = 2131231257;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131231258;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131231259;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131231260;
    public static int abc_scrubber_primary_mtrl_alpha = 2131231261;
    public static int abc_scrubber_track_mtrl_alpha = 2131231262;
    public static int abc_seekbar_thumb_material = 2131231263;
    public static int abc_seekbar_tick_mark_material = 2131231264;
    public static int abc_seekbar_track_material = 2131231265;
    public static int abc_spinner_mtrl_am_alpha = 2131231266;
    public static int abc_spinner_textfield_background_material = 2131231267;
    public static int abc_star_black_48dp = 2131231268;
    public static int abc_star_half_black_48dp = 2131231269;
    public static int abc_switch_thumb_material = 2131231270;
    public static int abc_switch_track_mtrl_alpha = 2131231271;
    public static int abc_tab_indicator_material = 2131231272;
    public static int abc_tab_indicator_mtrl_alpha = 2131231273;
    /**
     * This name sorts before the abc_textfield_ names below because, after the shared stem
     * abc_text, the underscore (code 95) is lower than 'f' (code 102). A stem followed by an
     * underscore always comes before the same stem followed by a lowercase letter.
     */
    public static int abc_text_cursor_material = 2131231274;
    public static int abc_text_select_handle_left_mtrl = 2131231275;
    public static int abc_text_select_handle_middle_mtrl = 2131231276;
    public static int abc_text_select_handle_right_mtrl = 2131231277;
    public static int abc_textfield_activated_mtrl_alpha = 2131231278;
    public static int abc_textfield_default_mtrl_alpha = 2131231279;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131231280;
    public static int abc_textfield_search_default_mtrl_alpha = 2131231281;
    public static int abc_textfield_search_material = 2131231282;
    public static int abc_vector_test = 2131231283;
    /**
     * These two names come right after the abc_ group. Both start with 'a', and their second
     * character 'v' is greater than 'b'. They take 2131231284 and 2131231285.
     */
    public static int avd_hide_password = 2131231284;
    public static int avd_show_password = 2131231285;
    /**
     * The btn_ group has 8 fields, 2131231286 through 2131231293. Within it, the off/on and
     * checked/unchecked variants are ordered alphabetically, not by any state sequence. A given
     * value is one more than its neighbour only because of the names that sort between them.
     */
    public static int btn_checkbox_checked_mtrl = 2131231286;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231287;
    public static int btn_checkbox_unchecked_mtrl = 2131231288;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231289;
    public static int btn_radio_off_mtrl = 2131231290;
    public static int btn_radio_off_to_on_mtrl_animation = 2131231291;
    public static int btn_radio_on_mtrl = 2131231292;
    public static int btn_radio_on_to_off_mtrl_animation = 2131231293;
    /**
     * This block's first name has a digit right after the shared stem. Digits ('1' is 49) sort
     * below the underscore (95), so this entry comes before the entries where the stem is followed
     * by an underscore. The block has 32 fields, 2131231294 through 2131231325.
     */
    public static int coloros14p1_ep_sub_clone = 2131231294;
    public static int coloros_app_placeholder = 2131231295;
    public static int coloros_ep_ai_graffiti_notes = 2131231296;
    public static int coloros_ep_sub_clone = 2131231297;
    public static int coloros_ep_tool_ai_summary = 2131231298;
    public static int coloros_ep_tool_alipay_paycode = 2131231299;
    public static int coloros_ep_tool_alipay_scan = 2131231300;
    /**
     * The stride holds inside every block. This field is at overall position 96, so its value is
     * 2131231205 + 96 = 2131231301.
     */
    public static int coloros_ep_tool_breeno_screen_identify_new = 2131231301;
    public static int coloros_ep_tool_clean_storage = 2131231302;
    public static int coloros_ep_tool_global_translation = 2131231303;
    public static int coloros_ep_tool_google_lens = 2131231304;
    public static int coloros_ep_tool_gt_model = 2131231305;
    public static int coloros_ep_tool_livestream = 2131231306;
    public static int coloros_ep_tool_music_msspanel = 2131231307;
    public static int coloros_ep_tool_omoji = 2131231308;
    public static int coloros_ep_tool_quick_notes = 2131231309;
    /**
     * A name that extends another name with an extra suffix sorts directly after it, because a
     * proper prefix compares lower. The shorter name above holds 2131231309 and this one holds
     * 2131231310.
     */
    public static int coloros_ep_tool_quick_notes_os13 = 2131231310;
    public static int coloros_ep_tool_read_article = 2131231311;
    public static int coloros_ep_tool_read_article_new = 2131231312;
    public static int coloros_ep_tool_recognize_bgm = 2131231313;
    public static int coloros_ep_tool_screen_record = 2131231314;
    public static int coloros_ep_tool_screen_record_area = 2131231315;
    public static int coloros_ep_tool_screen_shot = 2131231316;
    public static int coloros_ep_tool_screen_shot_area = 2131231317;
    public static int coloros_ep_tool_smart_voice = 2131231318;
    public static int coloros_ep_tool_sound_record = 2131231319;
    public static int coloros_ep_tool_subtitle_splice = 2131231320;
    public static int coloros_ep_tool_subtitle_transfer = 2131231321;
    public static int coloros_ep_tool_translate = 2131231322;
    public static int coloros_ep_tool_voice_to_text = 2131231323;
    public static int coloros_ep_tool_wechat_paycode = 2131231324;
    public static int coloros_ep_tool_wechat_scan = 2131231325;
    /**
     * This begins the largest block in the table, 236 fields from 2131231326 through 2131231561.
     * It is more than twice the size of the ic_ block, which has 118 fields. Because these names
     * sort together, a range check between the two end values selects exactly this block, as long
     * as no name is added or removed inside or before it.
     */
    public static int coui_activity_title_bar = 2131231326;
    public static int coui_alert = 2131231327;
    public static int coui_alert_bottom_dialog_corner_button_background = 2131231328;
    public static int coui_alert_dialog_background = 2131231329;
    public static int coui_alert_dialog_background_rotate = 2131231330;
    public static int coui_alert_dialog_builder_background = 2131231331;
    public static int coui_alert_dialog_builder_bottom_background = 2131231332;
    public static int coui_alert_dialog_builder_rotate_background = 2131231333;
    public static int coui_alert_dialog_item_background = 2131231334;
    public static int coui_alert_dialog_tiny_background = 2131231335;
    public static int coui_alert_dialog_tiny_builder_background = 2131231336;
    /**
     * These names continue the stem with a letter, so they come after all the names that continue
     * it with an underscore: '_' is 95 and 'd' is 100. That is why they start at 2131231337, after
     * the dialog entries above, and are not mixed in among them.
     */
    public static int coui_alertdialog_button_background = 2131231337;
    public static int coui_alertdialog_content_background = 2131231338;
    public static int coui_alertdialog_content_full_background = 2131231339;
    public static int coui_alertdialog_list_area = 2131231340;
    public static int coui_alertdialog_title_bar = 2131231341;
    public static int coui_auto_complete_popup_window_background = 2131231342;
    public static int coui_back_arrow = 2131231343;
    public static int coui_back_arrow_disabled = 2131231344;
    public static int coui_back_arrow_normal = 2131231345;
    public static int coui_back_arrow_pressed = 2131231346;
    public static int coui_blue_sharp_edges_arrow_up_right = 2131231347;
    public static int coui_blue_sharp_middle_arrow_up = 2131231348;
    public static int coui_bottom_alert_dialog_bg = 2131231349;
    /**
     * Inside a state group, the alphabetical order fixes the values. Here the base name and its
     * variants (mark, off_disabled, off_normal, on_disabled, on_normal) take 2131231350 through
     * 2131231355. The step from any off variant to the matching on variant is 2 only because of
     * which names exist now.
     */
    public static int coui_btn_check = 2131231350;
    public static int coui_btn_check_mark = 2131231351;
    public static int coui_btn_check_off_disabled = 2131231352;
    public static int coui_btn_check_off_normal = 2131231353;
    public static int coui_btn_check_on_disabled = 2131231354;
    public static int coui_btn_check_on_normal = 2131231355;
    public static int coui_btn_eye_off = 2131231356;
    public static int coui_btn_eye_off_anim = 2131231357;
    public static int coui_btn_eye_off_anim_desktop = 2131231358;
    public static int coui_btn_eye_off_desktop = 2131231359;
    public static int coui_btn_eye_off_disabled = 2131231360;
    public static int coui_btn_eye_on = 2131231361;
    public static int coui_btn_eye_on_anim = 2131231362;
    public static int coui_btn_eye_on_anim_desktop = 2131231363;
    public static int coui_btn_eye_on_desktop = 2131231364;
    public static int coui_btn_eye_on_disabled = 2131231365;
    public static int coui_btn_next = 2131231366;
    public static int coui_btn_next_disabled = 2131231367;
    public static int coui_btn_next_normal = 2131231368;
    public static int coui_btn_next_pressed = 2131231369;
    public static int coui_btn_part_check_on_disabled = 2131231370;
    public static int coui_btn_part_check_on_normal = 2131231371;
    public static int coui_btn_radio = 2131231372;
    public static int coui_btn_radio_off = 2131231373;
    public static int coui_btn_radio_off_disabled = 2131231374;
    public static int coui_btn_radio_off_to_on_animation = 2131231375;
    public static int coui_btn_radio_on = 2131231376;
    public static int coui_btn_radio_on_disabled = 2131231377;
    public static int coui_btn_radio_on_to_off_animation = 2131231378;
    public static int coui_btn_select = 2131231379;
    public static int coui_btn_select_disable = 2131231380;
    public static int coui_btn_select_normal = 2131231381;
    public static int coui_btn_select_pressed = 2131231382;
    public static int coui_center_alert_dialog_bg = 2131231383;
    public static int coui_checkbox_part_to_selected = 2131231384;
    public static int coui_checkbox_part_to_selected_for_disabled = 2131231385;
    public static int coui_checkbox_part_to_unselected = 2131231386;
    public static int coui_checkbox_selected_to_part = 2131231387;
    public static int coui_checkbox_selected_to_part_for_disabled = 2131231388;
    public static int coui_checkbox_selected_to_unselected = 2131231389;
    public static int coui_checkbox_state = 2131231390;
    public static int coui_checkbox_unselected_to_part = 2131231391;
    public static int coui_checkbox_unselected_to_selected = 2131231392;
    public static int coui_component_card_button_bg = 2131231393;
    public static int coui_component_card_entrance_large_bg = 2131231394;
    public static int coui_component_card_entrance_small_bg = 2131231395;
    public static int coui_component_card_instruction_bg = 2131231396;
    public static int coui_component_card_instruction_divider = 2131231397;
    public static int coui_default_panel_bg_without_shadow = 2131231398;
    public static int coui_detail_floating_arrow_down = 2131231399;
    public static int coui_detail_floating_arrow_up = 2131231400;
    public static int coui_detail_floating_background = 2131231401;
    public static int coui_dialog_arrow = 2131231402;
    public static int coui_divider_horizontal_default = 2131231403;
    public static int coui_divider_horizontal_without_padding = 2131231404;
    public static int coui_divider_popuplist = 2131231405;
    public static int coui_divider_preference_default = 2131231406;
    public static int coui_done = 2131231407;
    public static int coui_edittext_default_background = 2131231408;
    public static int coui_edittext_default_background_focus = 2131231409;
    public static int coui_edittext_default_background_focus_tint = 2131231410;
    public static int coui_edittext_default_background_normal = 2131231411;
    public static int coui_edittext_password_icon = 2131231412;
    public static int coui_edittext_password_icon_desktop = 2131231413;
    public static int coui_edittext_warning_background = 2131231414;
    public static int coui_edittext_warning_background_normal = 2131231415;
    public static int coui_fast_scroller_message_background = 2131231416;
    public static int coui_fast_scroller_slide_bar_background = 2131231417;
    public static int coui_fast_scroller_union = 2131231418;
    public static int coui_free_bottom_alert_dialog_background = 2131231419;
    public static int coui_free_bottom_alert_poplist_background = 2131231420;
    public static int coui_grid_selector_background = 2131231421;
    public static int coui_grid_selector_background_focus = 2131231422;
    public static int coui_grid_selector_background_pressed = 2131231423;
    public static int coui_ic_toptips_close = 2131231424;
    public static int coui_icon_btn_check = 2131231425;
    public static int coui_icon_btn_check_off_disablel = 2131231426;
    public static int coui_icon_btn_check_off_normal = 2131231427;
    public static int coui_icon_btn_check_on_disablel = 2131231428;
    public static int coui_icon_btn_check_on_normal = 2131231429;
    public static int coui_icon_btn_selected_to_unselected = 2131231430;
    public static int coui_icon_btn_unselected_to_selected = 2131231431;
    public static int coui_icon_loading = 2131231432;
    public static int coui_input_lock_screen_pwd_next_bg = 2131231433;
    public static int coui_input_lock_screen_pwd_next_desktop_bg = 2131231434;
    public static int coui_input_lock_screen_pwd_next_desktop_bg_allow = 2131231435;
    public static int coui_input_lock_screen_pwd_next_desktop_src = 2131231436;
    public static int coui_input_lock_screen_pwd_next_desktop_src_allow = 2131231437;
    public static int coui_input_lock_screen_pwd_next_src = 2131231438;
    public static int coui_input_lock_screen_pwd_next_src_allow = 2131231439;
    public static int coui_install_load_progress_circle_load = 2131231440;
    public static int coui_install_load_progress_circle_pause = 2131231441;
    public static int coui_install_load_progress_circle_reload = 2131231442;
    public static int coui_list_expandable_indicator = 2131231443;
    public static int coui_list_preference_bg = 2131231444;
    public static int coui_list_selector_background = 2131231445;
    public static int coui_list_selector_background_disabled = 2131231446;
    public static int coui_list_selector_background_transition = 2131231447;
    public static int coui_list_statusbar_bg = 2131231448;
    public static int coui_list_toolbar_bg = 2131231449;
    public static int coui_menu_background = 2131231450;
    public static int coui_menu_dropdown_panel = 2131231451;
    public static int coui_menu_ic_cancel = 2131231452;
    public static int coui_menu_ic_cancel_disable = 2131231453;
    public static int coui_menu_ic_cancel_normal = 2131231454;
    public static int coui_menu_ic_checkbox = 2131231455;
    public static int coui_menu_ic_checkbox_selected = 2131231456;
    public static int coui_menu_ic_save = 2131231457;
    public static int coui_menu_ic_save_disable = 2131231458;
    public static int coui_menu_ic_save_normal = 2131231459;
    public static int coui_number_text_cursor_default = 2131231460;
    public static int coui_number_text_select_middle_tint = 2131231461;
    public static int coui_page_indicator_dot = 2131231462;
    public static int coui_page_indicator_dot_stroke = 2131231463;
    public static int coui_panel_bg_with_shadow = 2131231464;
    public static int coui_panel_bg_without_shadow = 2131231465;
    public static int coui_panel_drag_view = 2131231466;
    public static int coui_panel_land_scroll_bar_shape = 2131231467;
    public static int coui_panel_land_scroll_bar_thumb = 2131231468;
    public static int coui_panel_nine_patch_bg_with_shadow = 2131231469;
    public static int coui_pannel_press_shadow_bg = 2131231470;
    public static int coui_pop_up_next = 2131231471;
    public static int coui_pop_up_next_disabled = 2131231472;
    public static int coui_pop_up_next_normal = 2131231473;
    public static int coui_pop_up_next_pressed = 2131231474;
    public static int coui_popup_list_selector = 2131231475;
    public static int coui_popup_window_background = 2131231476;
    public static int coui_popup_window_bg = 2131231477;
    public static int coui_preference_bg_selector = 2131231478;
    public static int coui_preference_category_fold = 2131231479;
    public static int coui_progress_horizontal = 2131231480;
    public static int coui_progress_indeterminate_horizontal = 2131231481;
    public static int coui_progressbar_bg_full = 2131231482;
    /**
     * These single-digit suffixes sort numerically only while they stay single digits. A name
     * ending in 10 would fall between those ending in 1 and 2, and it would push the value of the
     * entry ending in 2 and everything after it up by one.
     */
    public static int coui_progressbar_indeterminate1 = 2131231483;
    public static int coui_progressbar_indeterminate2 = 2131231484;
    public static int coui_progressbar_indeterminate3 = 2131231485;
    public static int coui_progressbar_progress_full = 2131231486;
    public static int coui_rate_star_big_half = 2131231487;
    public static int coui_rate_star_big_off = 2131231488;
    public static int coui_rate_star_big_on = 2131231489;
    public static int coui_rate_star_small_half = 2131231490;
    public static int coui_rate_star_small_off = 2131231491;
    public static int coui_rate_star_small_on = 2131231492;
    public static int coui_ratingbar_drawable_big = 2131231493;
    public static int coui_ratingbar_drawable_small = 2131231494;
    public static int coui_recommended_last_bg = 2131231495;
    public static int coui_round_image_view_shadow = 2131231496;
    public static int coui_scrollbar_handle_vertical = 2131231497;
    public static int coui_scrollbar_handle_vertical_dark = 2131231498;
    public static int coui_scrollbar_thumb = 2131231499;
    public static int coui_search_clear_selector = 2131231500;
    public static int coui_search_view_close_button_selector = 2131231501;
    public static int coui_search_view_cursor = 2131231502;
    public static int coui_search_view_icon = 2131231503;
    public static int coui_search_view_voice_icon = 2131231504;
    public static int coui_searchview_cancel_button_bg = 2131231505;
    public static int coui_searchview_corner_rect_bg = 2131231506;
    public static int coui_searchview_edit_background = 2131231507;
    public static int coui_searchview_textfield_default = 2131231508;
    public static int coui_searchview_textfield_disable = 2131231509;
    public static int coui_searchview_voice = 2131231510;
    public static int coui_searchview_voice_normal = 2131231511;
    public static int coui_searchview_voice_pressed = 2131231512;
    public static int coui_seek_thumb = 2131231513;
    public static int coui_seek_thumb_disable = 2131231514;
    public static int coui_seek_thumb_normal = 2131231515;
    public static int coui_shape_btn_check = 2131231516;
    public static int coui_shape_btn_check_off_disabled = 2131231517;
    public static int coui_shape_btn_check_off_normal = 2131231518;
    public static int coui_shape_btn_check_on_disabled = 2131231519;
    public static int coui_shape_btn_check_on_normal = 2131231520;
    public static int coui_shape_checkbox_part_to_unselected = 2131231521;
    public static int coui_shape_checkbox_selected_to_unselected = 2131231522;
    public static int coui_shape_checkbox_state = 2131231523;
    public static int coui_shape_checkbox_unselected_to_part = 2131231524;
    public static int coui_shape_checkbox_unselected_to_selected = 2131231525;
    public static int coui_snack_bar_background = 2131231526;
    public static int coui_spinner_dropdown_background = 2131231527;
    public static int coui_spinner_dropdown_background_down = 2131231528;
    public static int coui_spinner_dropdown_background_up = 2131231529;
    public static int coui_statusbar_bg = 2131231530;
    public static int coui_stepper_minus = 2131231531;
    public static int coui_stepper_plus = 2131231532;
    public static int coui_support_menu_item_cover = 2131231533;
    public static int coui_tablayout_bg = 2131231534;
    public static int coui_tablayout_bg_dark = 2131231535;
    public static int coui_text_cursor_default = 2131231536;
    public static int coui_text_select_left_default = 2131231537;
    public static int coui_text_select_left_tint = 2131231538;
    public static int coui_text_select_middle_default = 2131231539;
    public static int coui_text_select_middle_tint = 2131231540;
    public static int coui_text_select_right_default = 2131231541;
    public static int coui_text_select_right_tint = 2131231542;
    public static int coui_tool_tips_arrow_down = 2131231543;
    public static int coui_tool_tips_arrow_left = 2131231544;
    public static int coui_tool_tips_arrow_right = 2131231545;
    public static int coui_tool_tips_arrow_up = 2131231546;
    public static int coui_tool_tips_background = 2131231547;
    public static int coui_tool_tips_delete_icon = 2131231548;
    public static int coui_tool_tips_icon_style_background = 2131231549;
    public static int coui_toolbar_menu_bg = 2131231550;
    public static int coui_toolbar_menu_icon_more = 2131231551;
    public static int coui_toolbar_menu_icon_more_disable = 2131231552;
    public static int coui_toolbar_menu_icon_more_normal = 2131231553;
    public static int coui_toolbar_menu_icon_more_pressed = 2131231554;
    public static int coui_toolbar_text_menu_bg = 2131231555;
    public static int coui_white_sharp_edges_arrow_up_right = 2131231556;
    public static int coui_white_sharp_middle_arrow_up = 2131231557;
    public static int coui_window_background_selector = 2131231558;
    public static int coui_window_background_with_card_selector = 2131231559;
    public static int coui_window_bg_with_card = 2131231560;
    public static int coui_with_card_toolbar_bg = 2131231561;
    /**
     * The design_ group follows the previous block without a gap. It has 5 fields, 2131231562
     * through 2131231566, and the value just before it, 2131231561, ends the previous block.
     */
    public static int design_fab_background = 2131231562;
    public static int design_ic_visibility = 2131231563;
    public static int design_ic_visibility_off = 2131231564;
    public static int design_password_eye = 2131231565;
    public static int design_snackbar_background = 2131231566;
    /**
     * Names down_triangle and download_corner: the first sorts earlier because after the shared
     * four letters '_' (95) is lower than 'l' (108). They take 2131231567 and 2131231568.
     */
    public static int down_triangle = 2131231567;
    public static int download_corner = 2131231568;
    /**
     * The guide_ group has 23 fields, 2131231569 through 2131231591. Each name with a _fold or
     * _tablet suffix follows its shorter base name, because the base is a proper prefix and 'f' <
     * 't'. Each base name and its two suffixed forms therefore get three consecutive values, such
     * as 2131231569, 2131231570 and 2131231571 here.
     */
    public static int guide_dialog_hide = 2131231569;
    public static int guide_dialog_hide_fold = 2131231570;
    public static int guide_dialog_hide_tablet = 2131231571;
    public static int guide_dialog_permanent = 2131231572;
    public static int guide_dialog_permanent_fold = 2131231573;
    public static int guide_dialog_permanent_tablet = 2131231574;
    public static int guide_gestures_card_layout_bg = 2131231575;
    public static int guide_gestures_exit = 2131231576;
    public static int guide_gestures_success_icon = 2131231577;
    public static int guide_gestures_teach_bg = 2131231578;
    public static int guide_gestures_teach_bg_phone = 2131231579;
    public static int guide_setting_bar_auto_hide = 2131231580;
    public static int guide_setting_bar_auto_hide_fold = 2131231581;
    public static int guide_setting_bar_auto_hide_tablet = 2131231582;
    public static int guide_setting_bar_permanent = 2131231583;
    public static int guide_setting_bar_permanent_fold = 2131231584;
    public static int guide_setting_bar_permanent_tablet = 2131231585;
    public static int guide_setting_dual_column = 2131231586;
    public static int guide_setting_dual_column_fold = 2131231587;
    public static int guide_setting_dual_column_tablet = 2131231588;
    public static int guide_setting_single_column = 2131231589;
    public static int guide_setting_single_column_fold = 2131231590;
    public static int guide_setting_single_column_tablet = 2131231591;
    /**
     * The ic_ group holds 118 fields, 2131231592 through 2131231709. The icon_ names come only
     * after all of them, because in ic_ versus ico the underscore (95) is lower than 'o' (111).
     */
    public static int ic_all_app_collapse = 2131231592;
    public static int ic_all_expand_bg = 2131231593;
    public static int ic_arrow_back_black_24 = 2131231594;
    public static int ic_arrow_down = 2131231595;
    public static int ic_arrow_down_24dp = 2131231596;
    public static int ic_arrow_drop = 2131231597;
    public static int ic_back_arrow = 2131231598;
    public static int ic_clear_black_24 = 2131231599;
    public static int ic_clip_data_zoom_window_copy = 2131231600;
    public static int ic_clock_black_24dp = 2131231601;
    public static int ic_coui_btn_next = 2131231602;
    public static int ic_deep_link_item = 2131231603;
    public static int ic_default_delete = 2131231604;
    public static int ic_doc_menu_icon = 2131231605;
    public static int ic_doc_menu_icon_disable = 2131231606;
    public static int ic_edit_expand_bg = 2131231607;
    public static int ic_edit_menu = 2131231608;
    public static int ic_edit_menu_file_bag = 2131231609;
    public static int ic_edit_menu_file_bag_grey = 2131231610;
    public static int ic_edit_menu_grey = 2131231611;
    public static int ic_edit_panel_setting = 2131231612;
    public static int ic_edit_text_delete = 2131231613;
    public static int ic_edit_text_delete_desk_white = 2131231614;
    public static int ic_edit_text_delete_search_view = 2131231615;
    public static int ic_ep_all = 2131231616;
    public static int ic_ep_all_bg = 2131231617;
    public static int ic_ep_all_dual_colmun = 2131231618;
    public static int ic_ep_edit = 2131231619;
    public static int ic_ep_edit_dual_colmun = 2131231620;
    public static int ic_ep_edit_occupancy_bg = 2131231621;
    public static int ic_file_ai = 2131231622;
    public static int ic_file_apk = 2131231623;
    public static int ic_file_audio = 2131231624;
    public static int ic_file_bag_item_bg = 2131231625;
    public static int ic_file_calendar_icon = 2131231626;
    /**
     * A digit sorts before any letter, so the entry ending in 7z ('7' is 55) comes before jar, rar
     * and zip. These four compress entries take 2131231627 through 2131231630 in that order.
     */
    public static int ic_file_compress_7z = 2131231627;
    public static int ic_file_compress_jar = 2131231628;
    public static int ic_file_compress_rar = 2131231629;
    public static int ic_file_compress_zip = 2131231630;
    public static int ic_file_dmg = 2131231631;
    public static int ic_file_doc = 2131231632;
    public static int ic_file_dock = 2131231633;
    public static int ic_file_dwg = 2131231634;
    public static int ic_file_ebook_icon = 2131231635;
    public static int ic_file_excl = 2131231636;
    public static int ic_file_exe = 2131231637;
    public static int ic_file_html_icon = 2131231638;
    public static int ic_file_image = 2131231639;
    public static int ic_file_js = 2131231640;
    public static int ic_file_keynote = 2131231641;
    public static int ic_file_lrc_icon = 2131231642;
    public static int ic_file_markdown = 2131231643;
    public static int ic_file_numbers = 2131231644;
    public static int ic_file_other_icon = 2131231645;
    public static int ic_file_pages = 2131231646;
    public static int ic_file_pdf = 2131231647;
    public static int ic_file_photoshop = 2131231648;
    public static int ic_file_ppt = 2131231649;
    public static int ic_file_sms_icon = 2131231650;
    public static int ic_file_theme_icon = 2131231651;
    public static int ic_file_torrent_icon = 2131231652;
    public static int ic_file_txt = 2131231653;
    public static int ic_file_vcard_icon = 2131231654;
    public static int ic_file_video = 2131231655;
    public static int ic_file_visio = 2131231656;
    public static int ic_file_xmind = 2131231657;
    public static int ic_gt_mode_notice = 2131231658;
    public static int ic_gt_mode_off = 2131231659;
    public static int ic_gt_mode_on = 2131231660;
    /**
     * This name precedes ic_img_menu_icon because, after ic_i, the underscore is lower than 'm'.
     * It holds 2131231661, and the next two img entries take 2131231662 and 2131231663.
     */
    public static int ic_i_icon = 2131231661;
    public static int ic_img_menu_icon = 2131231662;
    public static int ic_img_menu_icon_disable = 2131231663;
    public static int ic_item_edit_add = 2131231664;
    public static int ic_item_edit_delete = 2131231665;
    public static int ic_keyboard_black_24dp = 2131231666;
    public static int ic_launcher = 2131231667;
    public static int ic_launcher_toast = 2131231668;
    public static int ic_lock_screen_pwd_input_desktop_cursor = 2131231669;
    /**
     * The ic_m3_ names sort before ic_menu_ because '3' (51) is lower than 'e' (101). The three
     * ic_m3_ entries take 2131231670 through 2131231672.
     */
    public static int ic_m3_chip_check = 2131231670;
    public static int ic_m3_chip_checked_circle = 2131231671;
    public static int ic_m3_chip_close = 2131231672;
    public static int ic_menu_delete = 2131231673;
    public static int ic_menu_delete_disable = 2131231674;
    public static int ic_menu_delete_normal = 2131231675;
    public static int ic_menu_send = 2131231676;
    public static int ic_menu_send_disabled = 2131231677;
    public static int ic_menu_send_normal = 2131231678;
    public static int ic_minus_sign = 2131231679;
    public static int ic_minus_sign_disable = 2131231680;
    public static int ic_mtrl_checked_circle = 2131231681;
    public static int ic_mtrl_chip_checked_black = 2131231682;
    public static int ic_mtrl_chip_checked_circle = 2131231683;
    public static int ic_mtrl_chip_close_circle = 2131231684;
    public static int ic_noconnection = 2131231685;
    /**
     * This name and the one below differ at the third letter after ic_no: 'i' (105) is lower than
     * 't' (116). So this one gets 2131231686 and the next gets 2131231687, whatever the names are
     * meant to say.
     */
    public static int ic_noitce_quick_open = 2131231686;
    public static int ic_notice_recent_app = 2131231687;
    public static int ic_notice_transfer_dock = 2131231688;
    public static int ic_plus_sign = 2131231689;
    public static int ic_plus_sign_disable = 2131231690;
    public static int ic_recent_file = 2131231691;
    public static int ic_recent_file_back = 2131231692;
    public static int ic_recent_file_cancel = 2131231693;
    public static int ic_recent_file_delete = 2131231694;
    public static int ic_recent_file_delete_disable = 2131231695;
    public static int ic_recent_file_delete_normal = 2131231696;
    public static int ic_recent_file_delete_press = 2131231697;
    public static int ic_recent_file_share = 2131231698;
    public static int ic_recent_file_share_disable = 2131231699;
    public static int ic_recent_file_share_normal = 2131231700;
    public static int ic_recent_file_share_press = 2131231701;
    public static int ic_scene_bg = 2131231702;
    public static int ic_scene_placeholder = 2131231703;
    public static int ic_search_black_24 = 2131231704;
    public static int ic_search_clear_normal = 2131231705;
    public static int ic_search_clear_pressed = 2131231706;
    public static int ic_transfer_dock_icon = 2131231707;
    public static int ic_transfer_dock_share_default = 2131231708;
    public static int ic_user_panel_item_add = 2131231709;
    /**
     * The three icon_ fields take 2131231710 through 2131231712. They sit between the ic_ group
     * and the m3_ group purely by character order.
     */
    public static int icon_bottom_bac = 2131231710;
    public static int icon_middle_bac = 2131231711;
    public static int icon_scene_background = 2131231712;
    /**
     * The m3_ group, 11 fields from 2131231713 through 2131231723, sorts before material_ because
     * '3' is lower than 'a'. So the two groups with the leading letter m stay separate, and no
     * name from one falls inside the other.
     */
    public static int m3_appbar_background = 2131231713;
    public static int m3_avd_hide_password = 2131231714;
    public static int m3_avd_show_password = 2131231715;
    public static int m3_password_eye = 2131231716;
    public static int m3_popupmenu_background_overlay = 2131231717;
    public static int m3_radiobutton_ripple = 2131231718;
    public static int m3_selection_control_ripple = 2131231719;
    public static int m3_tabs_background = 2131231720;
    public static int m3_tabs_line_indicator = 2131231721;
    public static int m3_tabs_rounded_line_indicator = 2131231722;
    public static int m3_tabs_transparent_background = 2131231723;
    public static int material_cursor_drawable = 2131231724;
    public static int material_ic_calendar_black_24dp = 2131231725;
    public static int material_ic_clear_black_24dp = 2131231726;
    public static int material_ic_edit_black_24dp = 2131231727;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231728;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231729;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231730;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231731;
    public static int material_ic_menu_arrow_down_black_24dp = 2131231732;
    public static int material_ic_menu_arrow_up_black_24dp = 2131231733;
    /**
     * The mtrl_ group runs 37 fields, 2131231734 through 2131231770. Its checkbox and switch
     * sub-groups each take a contiguous stretch, because their names share longer stems.
     */
    public static int mtrl_bottomsheet_drag_handle = 2131231734;
    public static int mtrl_checkbox_button = 2131231735;
    public static int mtrl_checkbox_button_checked_unchecked = 2131231736;
    public static int mtrl_checkbox_button_icon = 2131231737;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131231738;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131231739;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131231740;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231741;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131231742;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231743;
    public static int mtrl_checkbox_button_unchecked_checked = 2131231744;
    public static int mtrl_dialog_background = 2131231745;
    public static int mtrl_dropdown_arrow = 2131231746;
    public static int mtrl_ic_arrow_drop_down = 2131231747;
    public static int mtrl_ic_arrow_drop_up = 2131231748;
    public static int mtrl_ic_cancel = 2131231749;
    public static int mtrl_ic_check_mark = 2131231750;
    public static int mtrl_ic_checkbox_checked = 2131231751;
    public static int mtrl_ic_checkbox_unchecked = 2131231752;
    public static int mtrl_ic_error = 2131231753;
    public static int mtrl_ic_indeterminate = 2131231754;
    public static int mtrl_navigation_bar_item_background = 2131231755;
    public static int mtrl_popupmenu_background = 2131231756;
    public static int mtrl_popupmenu_background_overlay = 2131231757;
    /**
     * The ten mtrl_switch_thumb names take 2131231758 through 2131231767. Their order is checked,
     * checked_pressed, checked_unchecked, pressed, and so on, which is alphabetical and unrelated
     * to any transition order.
     */
    public static int mtrl_switch_thumb = 2131231758;
    public static int mtrl_switch_thumb_checked = 2131231759;
    public static int mtrl_switch_thumb_checked_pressed = 2131231760;
    public static int mtrl_switch_thumb_checked_unchecked = 2131231761;
    public static int mtrl_switch_thumb_pressed = 2131231762;
    public static int mtrl_switch_thumb_pressed_checked = 2131231763;
    public static int mtrl_switch_thumb_pressed_unchecked = 2131231764;
    public static int mtrl_switch_thumb_unchecked = 2131231765;
    public static int mtrl_switch_thumb_unchecked_checked = 2131231766;
    public static int mtrl_switch_thumb_unchecked_pressed = 2131231767;
    public static int mtrl_switch_track = 2131231768;
    public static int mtrl_switch_track_decoration = 2131231769;
    public static int mtrl_tabs_default_indicator = 2131231770;
    public static int navigation_empty_icon = 2131231771;
    public static int new_update_point = 2131231772;
    /**
     * The notification_ group has 12 fields, 2131231773 through 2131231784. The single notify_
     * entry after it holds 2131231785, because at the sixth letter 'i' is lower than 'y'.
     */
    public static int notification_action_background = 2131231773;
    public static int notification_bg = 2131231774;
    public static int notification_bg_low = 2131231775;
    public static int notification_bg_low_normal = 2131231776;
    public static int notification_bg_low_pressed = 2131231777;
    public static int notification_bg_normal = 2131231778;
    public static int notification_bg_normal_pressed = 2131231779;
    public static int notification_icon_background = 2131231780;
    public static int notification_snackbar_close = 2131231781;
    public static int notification_template_icon_bg = 2131231782;
    public static int notification_template_icon_low_bg = 2131231783;
    public static int notification_tile_bg = 2131231784;
    public static int notify_panel_notification_icon_bg = 2131231785;
    /**
     * Names with no shared prefix, such as this one, take their place only by comparison with
     * their neighbours. This field holds 2131231786, which is position 581 in the table.
     */
    public static int outline = 2131231786;
    public static int preference_list_divider_material = 2131231787;
    public static int progress = 2131231788;
    /**
     * The names recept_, recommended_ and red_ sort by their third and fourth letters ('c' then
     * 'e' versus 'o', then 'c' versus 'd'). They take 2131231789 through 2131231792 in that order.
     */
    public static int recept_panel_left_bg = 2131231789;
    public static int recept_panel_right_bg = 2131231790;
    public static int recommended_text_ripple_bg = 2131231791;
    public static int red_dot_stroke_circle = 2131231792;
    public static int ripple_icon_feedback_btn_bg_20dp = 2131231793;
    public static int ripple_icon_feedback_btn_bg_21dp = 2131231794;
    public static int search_linear_divider = 2131231795;
    public static int selector_transfer_doc_count_bg = 2131231796;
    public static int service_provider_icon = 2131231797;
    public static int settings_smart_sidebar_ic = 2131231798;
    /**
     * The shape_ group has 12 fields, 2131231799 through 2131231810. Within it, the shape_trans_
     * entry comes before the shape_transfer_ entries because the underscore after trans is lower
     * than 'f'.
     */
    public static int shape_drag_shadow_add_bg = 2131231799;
    public static int shape_file_bag_center_individualize_bg = 2131231800;
    public static int shape_file_bag_enter_bg = 2131231801;
    public static int shape_recent_file_item_bg = 2131231802;
    public static int shape_trans_dock_loading_bac = 2131231803;
    public static int shape_transfer_count_group_bg = 2131231804;
    public static int shape_transfer_count_un_enable_group_bg = 2131231805;
    public static int shape_transfer_dock_group_item_bg = 2131231806;
    public static int shape_transfer_dock_item_bg = 2131231807;
    public static int shape_transfer_dock_item_loading_bg = 2131231808;
    public static int shape_transfer_dock_item_normal_bg = 2131231809;
    public static int shape_video_time_bg = 2131231810;
    /**
     * The four sidebar_ fields take 2131231811 through 2131231814. The entry ending in night
     * follows its base name because the base is a proper prefix.
     */
    public static int sidebar_gesture_back = 2131231811;
    public static int sidebar_gesture_icon = 2131231812;
    public static int sidebar_gesture_panel = 2131231813;
    public static int sidebar_gesture_panel_night = 2131231814;
    /**
     * The ten switch_ fields take 2131231815 through 2131231824. The custom, loading, themed and
     * track sub-stems keep alphabetical order, so the values for each sub-stem are contiguous.
     */
    public static int switch_custom_track_off = 2131231815;
    public static int switch_custom_track_off_disable = 2131231816;
    public static int switch_custom_track_on = 2131231817;
    public static int switch_custom_track_on_disable = 2131231818;
    public static int switch_loading = 2131231819;
    public static int switch_themed_checked_drawable = 2131231820;
    public static int switch_themed_loading_checked_background = 2131231821;
    public static int switch_themed_loading_unchecked_background = 2131231822;
    public static int switch_themed_unchecked_drawable = 2131231823;
    public static int switch_track_background = 2131231824;
    /**
     * This name sorts before text_ripple_bg because 's' (115) is lower than 'x' (120), and the
     * tooltip pair follows toast because 'a' is lower than 'o'. They hold 2131231825 through
     * 2131231829.
     */
    public static int test_level_drawable = 2131231825;
    public static int text_ripple_bg = 2131231826;
    public static int toast_background = 2131231827;
    public static int tooltip_frame_dark = 2131231828;
    public static int tooltip_frame_light = 2131231829;
    /**
     * This is the last entry, 2131231830 = 2131231205 + 625, so the table has 626 fields at
     * positions 0 through 625. It leaves 2147483647 - 2131231830 = 16251817 below
     * Integer.MAX_VALUE. Any two values differ by at most 625, so comparing or subtracting them
     * cannot overflow an int.
     */
    public static int zoom_window_clone_support_sub_icon = 2131231830;
}
