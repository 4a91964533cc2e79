package com.selratix.weijian;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout that the code looks views up in, and checks that each id the code finds
 * there is present and of the type the code casts it to. The table below was generated from the
 * findViewById / ViewUtils.findViewById / @ViewInject / @OnClick calls of the classes using each
 * layout ("id:Type"; a type with a package is a custom or library view). A layout whose custom
 * view class is not on the class path is reported and left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * Maps a layout resource name to space-separated "id:Type" entries. The LinkedHashMap keeps
     * table order, so errors are listed in that order. A second put of the same layout replaces
     * the first.
     */
    private static final Map<String, String> T = new LinkedHashMap<String, String>();
    static {
        // Keys must match the layout resource names exactly as they are spelled, or the layout is
        // reported as "no such layout". Entries are separated by single spaces, and each entry
        // needs one colon.
        T.put("acticity_gridview_item", "grid_name:TextView grid_icon:ImageView iv_close:ImageView");
        T.put("activity_about", "tv_version:TextView");
        T.put("activity_account_bind", "tv_tips:TextView rl_bsim:RelativeLayout rl_bqq:RelativeLayout rl_bwx:RelativeLayout textView1:TextView textView2:TextView textView3:TextView");
        // A type of View only checks that the id is present, since every inflated view is a View.
        T.put("activity_account_bind_sim", "et_sim:EditText rl_bind:View");
        T.put("activity_account_bind_sim2", "btn_rep:Button rl_bind:View ib_right_pwd:ImageView et_pwd:EditText et_ver:EditText tv_sim:TextView");
        // A dotted type has to load on the test class path. If it does not, the whole layout is
        // skipped, including its plain ids.
        T.put("activity_account_guidance", "guidance_dot1:ImageView guidance_dot2:ImageView guidance_dot3:ImageView viewpager:android.support.v4.view.ViewPager");
        T.put("activity_add_collect_position", "map_cont:RelativeLayout iv_close:View tv_complete:View et_remark:EditText tv_posshow:TextView tv_title_center:TextView");
        T.put("activity_add_device", "lv_footprint:com.selratix.weijian.ui.relation.device.ListViewForScrollView sv_lv:ScrollView bt_add:View");
        T.put("activity_add_friend_verification", "et_verification:EditText");
        T.put("activity_add_friends", "rl_sm:View ll_add_contacts:View ll_add_wx:View ll_add_qq:View lv_search_result:ListView common_container:LinearLayout tv_cancel:TextView et_search:EditText tv_empty:TextView");
        T.put("activity_addtip_device", "iv_icon:ImageView tv_name:TextView tv_tag:TextView");
        T.put("activity_base_me", "tv_me_title:TextView tv_preview:TextView iv_preview:ImageView iv_back:ImageView rl_body:RelativeLayout");
        // These are the two ids that CaptureActivity's onCreate looks up, with tv_title_center
        // cast to TextView there.
        T.put("activity_capture", "tv_title_center:TextView ll_title_back:View");
        T.put("activity_collect_position", "tv_title_center:TextView iv_back:ImageView iv_preview:ImageView pull_refresh_listview:com.handmark.pulltorefresh.PullToRefreshListView");
        T.put("activity_common_refresh", "iv_back:View pull_refresh_listview:com.handmark.pulltorefresh.PullToRefreshListView tv_title:TextView");
        T.put("activity_common_webview", "iv_back:View tv_title:TextView web_view:WebView");
        T.put("activity_delfriend", "slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView rl_delfriend:View");
        T.put("activity_device_bind", "et_sim:EditText");
        T.put("activity_device_identified", "tv_bind_title:TextView et_verify:EditText btn_verify:Button");
        T.put("activity_device_voice", "lv_voice:ListView btn_record:View");
        // Each layout is inflated and checked on its own, so identical lists in two layouts are
        // each checked against their own file.
        T.put("activity_devices_item_member", "tv_name:TextView setting_tag:View ll_me_menu_safe_region:View ll_me_menu_trace:View iv_me_avatar:com.selratix.weijian.ui.view.CircularImage tv_tag:TextView textView8:TextView textView10:TextView");
        T.put("activity_devices_item_setting", "tv_title:TextView view_device_admin_params:View iv_device_avatar:com.selratix.weijian.ui.view.CircularImage tv_device_name:TextView tv_device_tag:TextView tv_walk_tag:TextView tv_time_tag:TextView slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView");
        T.put("activity_discovery", "pull_refresh_listview:com.handmark.pulltorefresh.PullToRefreshListView");
        T.put("activity_edit", "et_name:EditText iv_clean:View");
        T.put("activity_exploration", "tv_head:TextView iv_mode:ImageView wb_exploration:WebView lv_exploration:se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        T.put("activity_exploration_detail", "lv_exploration_detail:se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        T.put("activity_family_add", "et_sim:EditText et_tag:EditText");
        T.put("activity_family_member", "list_view_with_empty_view_fragment_ptr_frame:in.srain.cube.views.ptr.PtrClassicFrameLayout lv_family:ListView");
        T.put("activity_feedback", "et_feedback:EditText et_contact:EditText tvqq:View tv_que:View");
        T.put("activity_fence2", "map:com.amap.api.maps.MapView tv_name:TextView tv_radius:TextView tv_position:TextView in_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView out_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView stay_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView tv_stay_title:TextView");
        T.put("activity_fence_msg", "map:com.amap.api.maps.MapView iv_safe_icon:ImageView tv_safe_title:TextView tv_safe_name:TextView tv_safe_addr:TextView tv_safe_time:TextView");
        T.put("activity_footmore", "lv_footmore:se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        T.put("activity_footprint", "ll_empty:LinearLayout lv_footprint:ListView");
        T.put("activity_forgetpwd", "et_login_pwd:EditText ib_right_pwd:ImageButton btn_sure:View");
        T.put("activity_forgot_password", "et_phone:EditText et_code:EditText et_password:EditText btn_get_code:View btn_ok:View");
        T.put("activity_friends_item_member", "tv_name:TextView setting_tag:View ll_me_menu_safe_region:View ll_me_menu_trace:View iv_me_avatar:com.selratix.weijian.ui.view.CircularImage tv_tag:TextView textView8:TextView textView10:TextView");
        T.put("activity_friends_member", "ll_empty:LinearLayout lv_friends:com.baoyz.swipemenulistview.SwipeMenuListView");
        T.put("activity_guide", "login_qq:View login_wx:View login_phone:View login_tourist:View viewpager:android.support.v4.view.ViewPager indicator:com.viewpagerindicator.CirclePageIndicator");
        T.put("activity_handpwd", "rl_close_pwd:View rl_edit_pwd:View");
        T.put("activity_handpwd_setting", "lpv_lock:com.selratix.weijian.ui.me.setting.jiugong.LockPatternView tv_tip:TextView btn_forget_pwd:Button");
        T.put("activity_help_guide", "vp_guide:android.support.v4.view.ViewPager cpi_guide:com.viewpagerindicator.CirclePageIndicator tv_skip:TextView");
        T.put("activity_im_friend", "tv_title_center:TextView ll_title_back:View btn_send:View et_msg:EditText lv_msg:ListView");
        T.put("activity_intro", "lv_intro:ListView");
        T.put("activity_intro_expandlistitem_card", "activity_intro_expandlistitem_card_title:FrameLayout activity_intro_expandlistitem_card_content:FrameLayout");
        T.put("activity_list_msg", "rl_title:RelativeLayout iv_close:ImageView tv_title_center:TextView iv_remove:ImageView lv_msgs:ListView ll_empty:LinearLayout list_view_with_empty_view_fragment_ptr_frame:in.srain.cube.views.ptr.PtrClassicFrameLayout");
        T.put("activity_login", "etUserphone:EditText etPassword:EditText btnLogin:Button btnToRegister:Button cbRePwd:CheckBox cbAutoLog:CheckBox");
        T.put("activity_main", "fl_bottom:FrameLayout fl_main:FrameLayout tv_msg_clear:View");
        T.put("activity_message_remind", "rl_close:RelativeLayout rl_open_dist:RelativeLayout rl_open_city:RelativeLayout rl_open_pro:RelativeLayout tv_close:TextView tv_open_dist:TextView tv_open_city:TextView tv_open_pro:TextView");
        T.put("activity_mode", "rl_mode_safe:RelativeLayout rl_mode_power:RelativeLayout imageView2:ImageView imageView4:ImageView");
        T.put("activity_modify_pwd", "et_pwd:EditText et_pwd2:EditText et_pwd3:EditText ib_right_pwd:ImageButton ib_right_pwd2:ImageButton ib_right_pwd3:ImageButton ll_title_back:View rl_reset:View");
        T.put("activity_monitor", "tv_monitor_msg:TextView et_monitor_phone:EditText btn_monitor:Button");
        T.put("activity_msg_detail", "map:com.amap.api.maps.MapView iv_Icon_Msg:ImageView tv_Title_Msg:TextView tv_time:TextView tv_relative:TextView tv_what:TextView tv_msg_pos:TextView tv_Position_Msg:TextView iv_head:ImageView iv_close:View bt_call:View");
        T.put("activity_navigation", "tv_nav_start:TextView tv_nav_end:TextView tv_nav_empty:TextView lv_nav_routes:ListView");
        T.put("activity_offline_map_main", "viewpager:android.support.v4.view.ViewPager indicator:com.viewpagerindicator.TabIconPageIndicator");
        T.put("activity_phone_contacts", "lv_phone_contacts:se.emilsjolander.stickylistheaders.StickyListHeadersListView lv_phone_sidebar:com.selratix.weijian.ui.widget.SideBar lv_phone_dialog:TextView");
        T.put("activity_phone_contacts2", "lv_phone_contacts:se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        T.put("activity_place", "tv_place_name:TextView tv_place_addr:TextView map_cont:FrameLayout");
        T.put("activity_qr", "iv_me_avatar:com.selratix.weijian.ui.view.CircularImage tv_nickname:TextView tv_person_sign:TextView iv_qr_code:ImageView tv_qr_str:TextView");
        T.put("activity_register1", "tv_title_center:TextView ll_title_back:View btn_next:View et_phone:EditText");
        T.put("activity_register2", "ll_title_back:View tv_title_center:TextView iv_title_center:ImageView tv_help_msg:TextView et_verify:EditText ll_verify:LinearLayout btn_verify:Button et_pwd:EditText ib_right_pwd:ImageButton et_setting_name:EditText ll_setting_name:LinearLayout rl_ok:RelativeLayout");
        T.put("activity_register3", "tv_title_center:TextView iv_title_center:ImageView ll_title_back:View et_setting_name:EditText rl_confirm:RelativeLayout btn_random:Button");
        T.put("activity_route_navigation", "iv_close:View iv_arr:ImageView rl_head:RelativeLayout sv_route_cont:ScrollView route_cont:LinearLayout map_cont:FrameLayout tv_title:TextView tv_cont:TextView iv_type:ImageView ib_self_navi:ImageButton");
        T.put("activity_safe_header", "rl_sentitive:RelativeLayout ll_sentive:LinearLayout ll_area:LinearLayout iv_f_net:ImageView iv_f_game:ImageView iv_f_soap:ImageView iv_f_ktv:ImageView iv_f_beerbar:ImageView iv_f_hotel:ImageView slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView");
        T.put("activity_safe_region", "lv_safe_region:android.support.v7.widget.RecyclerView");
        T.put("activity_safe_region_detail", "btn_add_region:Button lv_safe_region_detial:ListView");
        T.put("activity_safe_region_detail2", "gv_region:com.selratix.weijian.ui.view.HeaderGridView");
        T.put("activity_safe_region_selector", "et_fence_name:EditText tv_fence_addr:TextView tv_fence_radius:TextView sb_fence_radius:SeekBar map_cont:FrameLayout");
        T.put("activity_search_info_result", "textView8:TextView textView10:TextView tv_tag:TextView btn_send:Button iv_me_avatar:com.selratix.weijian.ui.view.CircularImage");
        T.put("activity_search_route", "et_search:EditText ib_remove:ImageButton tv_search_result:TextView rv_search_list:android.support.v7.widget.RecyclerView iv_back:View rl_my_postion:View rl_pos_col:View rl_map_sel:View");
        T.put("activity_select_city", "et_search1:EditText et_search2:EditText ib_remove:ImageButton rl_input:RelativeLayout ll_listview:LinearLayout ll_gridtview:LinearLayout lv_search:ListView gv_hot:GridView iv_back:View tv_title_cancel:View tv_title_cancel1:View");
        T.put("activity_setting_main", "rl_login_out:View rl_market:View tv_version:TextView rl_item_check_ver:View rl_item_share:View rl_message_tip:View rl_item_offline_map:View rl_item_rpwd:View rl_item_hand:View rl_item_footprint:View tv_status:TextView");
        T.put("activity_share_location", "tv_tag:TextView rl_tag:View picker:com.selratix.weijian.ui.widget.CircleSeekBar btn_share:View");
        T.put("activity_sys_notify", "lv_msgs:ListView ll_empty:LinearLayout list_view_with_empty_view_fragment_ptr_frame:in.srain.cube.views.ptr.PtrClassicFrameLayout");
        T.put("activity_today_footprint", "tv_foot_num:TextView tv_taget:TextView iv_zhen:ImageView");
        T.put("activity_trace", "iv_close:ImageView tv_title_model:TextView iv_title_date_left:ImageView tv_title_date_center:TextView iv_title_date_right:ImageView iv_title_img:View fl_main:FrameLayout rl_map:RelativeLayout rl_list:RelativeLayout rl_date:RelativeLayout");
        T.put("activity_track", "iv_close:ImageView tv_title_model:TextView ll_no_footprint:View ll_footprint:View iv_title_date_left:ImageView tv_title_date_center:TextView iv_title_date_right:ImageView iv_title_img:View fl_main:FrameLayout rl_map:RelativeLayout rl_list:RelativeLayout rl_date:RelativeLayout");
        T.put("activity_urgent_friend", "iv_head:ImageView tv_info:TextView map:com.amap.api.maps.MapView tv_addr:TextView tv_time:TextView iv_close:View iv_blue_goto:View tv_blue_goto:View bt_call:View");
        T.put("activity_urgent_help", "bt_time:Button bt_send:Button rb_main:com.skyfishjy.library.RippleBackground tv_close:View line1_2:TextView");
        T.put("activity_urgent_help2", "rl_pro:RelativeLayout rl_fail:RelativeLayout ll_ok:LinearLayout map:com.amap.api.maps.MapView iv_close:View bt_call2:View ll_fail_click:View tv_urgent_text:TextView tv_time:TextView tv_addr:TextView");
        // Ids are checked per layout, so the same id may carry different types in different
        // layouts; here indicator is a RadioGroup, while in activity_guide it is a
        // CirclePageIndicator.
        T.put("activity_watch_footprint", "tv_foot_setting:View tv_foot_share:View lv_viewpager:android.support.v4.view.ViewPager indicator:RadioGroup ll_tab:LinearLayout");
        T.put("activity_weather", "lv_weather:ListView ll_weather:LinearLayout");
        T.put("activity_welcome2", "bt_reg:Button bt_login:Button bt_qq:Button bt_wx:Button");
        T.put("dialog_bind_msg", "tv_title:TextView cancel:Button ok:Button");
        T.put("dialog_blue", "tv_msg:TextView ib_cancel:ImageButton ib_ok:ImageButton");
        T.put("dialog_blue_list", "tv_title:TextView");
        T.put("dialog_red_msg", "tv_title:TextView tv_message:TextView button:Button");
        T.put("discovery_roll_viewpager", "viewpager:com.selratix.weijian.ui.discovery.LoopViewPager indicator:com.viewpagerindicator.CirclePageIndicator ll_disc_menu_feed:View ll_disc_menu_function:View ll_disc_menu_guide:View ll_disc_menu_problem:View");
        T.put("fragment_guide", "iv_guide:ImageView");
        T.put("fragment_guide_help_1_3", "iv_help_img:ImageView iv_help_font:ImageView");
        T.put("fragment_guide_help_4", "iv_help_img:ImageView iv_help_font:ImageView bt_ok:Button");
        T.put("fragment_main_bottom", "tv_bottom_map:TextView tv_bottom_msg:TextView tv_bottom_discovery:TextView tv_bottom_relation:TextView tv_bottom_me:TextView");
        T.put("fragment_main_msg", "tv_msg_friend_count:TextView rl_msg_friend_notify:View fl_msg_safe:FrameLayout");
        T.put("fragment_main_relation", "rl_relation_friends:View rl_relation_devices:View");
        T.put("fragment_map_main", "rl_map_title:FrameLayout map_main:com.amap.api.maps.MapView ib_qz:ImageButton rl_bottom_anim_toogle:RelativeLayout ib_loc:ImageButton rl_bottom_window:RelativeLayout tv_map_window_title:TextView tv_map_window_r:TextView tv_map_window_addr:TextView tv_map_window_time:TextView tv_map_window_status:TextView ll_battery:LinearLayout tv_battery:TextView iv_battery:ImageView rl_map_window_track:RelativeLayout rl_map_window_region:RelativeLayout rl_map_window_navigation:RelativeLayout rl_map_window_panorama:RelativeLayout ib_zoom_in:View ib_zoom_out:View");
        T.put("fragment_map_title", "tv_map_title_name:TextView tv_map_title_refresh:TextView pb_map_title_refresh:View lv_map_title_friends:ListView");
        T.put("fragment_me_main", "scroll_view:com.selratix.weijian.ui.widget.PullToZoomScrollViewEx");
        T.put("fragment_me_main_content", "tv_city:TextView tv_temp:TextView tv_weaclass:TextView tv_windy:TextView tv_hotcold:TextView ll_me_menu_safe_region:View ll_me_menu_track:View ll_me_menu_share_loc:View ll_me_menu_footprint:View ll_me_menu_explore:View ll_weather:View rl_sys_account_bind:View rl_sys_notify:View rl_about:View rl_col_postion:View rl_setting:View");
        T.put("fragment_me_main_head", "ib_qr_code:View iv_me_avatar:ImageView tv_nickname:TextView tv_person_sign:TextView tv_id:TextView rl_me_avatar:View iv_me_set:View iv_sim:ImageView iv_qq:ImageView iv_wx:ImageView");
        T.put("fragment_me_main_zoom", "iv_zoom:ImageView");
        T.put("fragment_msg_main2", "pull_refresh_listview:com.handmark.pulltorefresh.PullToRefreshRecyclerView");
        T.put("fragment_offline_map_download", "expandableListView:ExpandableListView");
        T.put("fragment_offline_map_manager", "view_offline_manager:se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        T.put("fragment_trace_date", "cv_date:CalendarView v_focus:View");
        T.put("fragment_trace_date2", "calendarView:com.prolificinteractive.materialcalendarview.MaterialCalendarView ll_calendar:LinearLayout v_focus:View");
        T.put("fragment_trace_list", "lv_poss:ListView ll_empty:View");
        T.put("fragment_trace_map", "mv_map:com.amap.api.maps.MapView ib_play:ImageButton ib_pro:ImageButton ib_next:ImageButton rl_bom_btns:RelativeLayout");
        T.put("fragment_track_date", "calendarView:com.prolificinteractive.materialcalendarview.MaterialCalendarView ll_calendar:LinearLayout v_focus:View");
        T.put("fragment_track_map", "mv_map:com.amap.api.maps.MapView ib_pre:ImageButton ib_next:ImageButton ib_navi:ImageButton rl_window_info:RelativeLayout tv_addr:TextView tv_time:TextView tv_st_time:TextView");
        T.put("fragment_week_footprint", "tv_week_title:TextView lv_week:ListView");
        T.put("frament_track_list", "tv_posInfo:TextView lv_poss:se.emilsjolander.stickylistheaders.StickyListHeadersListView ll_empty:View iv_avatar:com.selratix.weijian.ui.view.CircularImage");
        T.put("home_bubble_share_new", "home_bubble_site_name:TextView home_bubble_time:TextView");
        // Id names are compared as written, so tvTitleCenter and tv_title_center are separate ids.
        T.put("home_title_back_temp", "ll_title_back:LinearLayout tv_title_name:TextView tvTitleCenter:TextView rl_body:RelativeLayout");
        T.put("home_title_temp", "header:RelativeLayout ll_title_back:LinearLayout tv_title_name:TextView tv_title_ok:TextView rl_body:RelativeLayout");
        T.put("item_discovery_guide", "tv_title:TextView");
        T.put("item_discovey_notice", "tv_title:TextView tv_time:TextView tv_desc:TextView iv_img:ImageView");
        T.put("item_exploration_child_view", "tv_province:TextView tv_msg:TextView iv_flag:ImageView");
        T.put("item_exploration_child_view2", "tv_title:TextView");
        T.put("item_exploration_detail_child_view", "tv_city:TextView tv_msg:TextView");
        T.put("item_exploration_list_parent", "tv_title:TextView");
        T.put("item_family_member", "iv_avatar:com.selratix.weijian.ui.view.CircularImage tv_sim:TextView tv_type:TextView");
        T.put("item_footmore", "tv_timenum:TextView tv_stepnum:TextView");
        T.put("item_footprint_view", "iv_avatar:com.selratix.weijian.ui.view.CircularImage tv_name:TextView tv_tag:TextView slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView");
        T.put("item_friends_member", "iv_avatar:com.selratix.weijian.ui.view.CircularImage tv_item_friends_title:TextView tv_item_friends_msg:TextView");
        T.put("item_im_friend_msg", "tv_msg_from:TextView tv_msg_content:TextView");
        T.put("item_list_msg_child", "iv_avatar:ImageView rl_count:View tv_name:TextView tv_addr:TextView tv_date:TextView");
        T.put("item_msg_container", "tv_Title_Msg:TextView tv_Position_Msg:TextView tv_relative:TextView tv_what:TextView tv_msg_pos:TextView tv_time:TextView iv_Icon_Msg:ImageView iv_head:ImageView rl_msg_NoRead:RelativeLayout bt_call:Button bt_filter:Button");
        T.put("item_phone_contacts", "tv_cont:TextView btn_add:ImageButton");
        T.put("item_phone_contacts2", "tv_name:TextView tv_tag:TextView iv_avatar:com.selratix.weijian.ui.view.CircularImage btn_add:ImageButton");
        T.put("item_phone_contacts2_2", "tv_title:TextView tv_name:TextView tv_tag:TextView iv_avatar:com.selratix.weijian.ui.view.CircularImage btn_add:ImageButton");
        T.put("item_phone_contacts_parent", "tv_title:TextView");
        T.put("item_relation_list_parant", "tv_title:TextView tv_time:TextView tv_content:TextView tv_state:TextView");
        T.put("item_route_navigation", "iv_icon:ImageView tv_distance:TextView tv_title:TextView tv_cont:TextView iv_type:ImageView");
        T.put("item_safe_region", "iv_avatar:com.selratix.weijian.ui.view.CircularImage tv_item_safe_title:TextView tv_item_safe_msg:TextView iv_ding:ImageView");
        T.put("item_safe_region_detail", "iv_avatar:ImageView tv_item_safe_title:TextView tv_item_safe_msg:TextView tv_item_safe_con:TextView");
        T.put("item_safe_region_detail_not", "iv_avatar:ImageView tv_item_safe_title:TextView");
        T.put("item_search_info_view", "tv_name:TextView tv_tag:TextView iv_avatar:com.selratix.weijian.ui.view.CircularImage");
        T.put("item_share_manage", "tv_time:TextView tv_content:TextView tv_state:TextView");
        T.put("item_sys_notify", "iv_avatar:com.selratix.weijian.ui.view.CircularImage tv_item_notify_title:TextView tv_item_notify_msg:TextView tv_item_notify_content:TextView btn_clcik:Button");
        T.put("item_trace_list_child", "v_line_top:View v_line_bom:View iv_icon:ImageView tv_num:TextView tv_time:TextView tv_addr:TextView");
        T.put("item_trace_list_title", "v_line_top:View v_line_bom:View iv_icon:ImageView tv_info:TextView tv_city:TextView tv_district:TextView");
        T.put("item_track_list_parent", "tv_title:TextView");
        // Ids are resolved in the app's own package, so text1 must be an app id. A view that
        // carries only an android:id of that name is reported as missing.
        T.put("item_weather", "text1:TextView");
        T.put("item_weather2", "text1:TextView");
        T.put("item_weather_forecast", "tv_when:TextView tv_date:TextView tv_today_weather:TextView tv_today_temperature:TextView tv_today_windydir:TextView tv_night_weather:TextView tv_night_temperature:TextView tv_night_windydir:TextView");
        T.put("offline_map_expand_indicator", "iv_indicator:ImageView tv_indicator:TextView");
        T.put("offline_map_list_child", "tv_city:TextView tv_complete_state:TextView ib_state:ImageButton");
        T.put("offline_map_list_m_child", "tv_city:TextView tv_complete_state:TextView ib_state:ImageButton pb_percent:com.selratix.weijian.ui.widget.NumberProgressBar");
        T.put("popup_check_ver", "tv_nver:TextView textView4:TextView tv_cver:TextView tv_desc:TextView btn_ok:View");
        T.put("popup_me_editing", "iv_close:View rl_edit_nickname:View rl_edit_sign:View btn_me_avatar:View rlavatar:View tv_nickname:TextView tv_sign:TextView iv_me_avatar:com.selratix.weijian.ui.view.CircularImage");
        T.put("popup_me_share", "ll_wx:View ll_wxs:View ll_qzone:View ll_qq:View ll_more:View");
        T.put("popup_trace_map", "tv_time:TextView tv_addr:TextView");
        T.put("progressing_dialog", "progressing_text:TextView");
        T.put("pw_remind", "iv_Cancel:ImageView btn_save_region:Button in_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView out_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView stay_slideSwitch:com.selratix.weijian.ui.view.SlideSwitchView iv_me_avatar:ImageView tv_nickname:TextView tv_stay_title:TextView");
        T.put("route_navi_item_bus_cont", "iv_r_type:ImageView tv_r_msg:TextView");
        T.put("route_navi_item_bus_cont2", "tv_r_cont_left:TextView tv_r_cont_right:TextView tv_r_cont_right2:TextView tv_r_cont_right3:TextView tv_r_cont_right_main:View");
        T.put("route_navi_item_drive_cont", "tv_r_title:TextView tv_r_msg:TextView iv_r_type:ImageView");
        T.put("route_navi_item_walk_cont", "tv_r_msg:TextView iv_r_type:ImageView");
        T.put("route_navi_walk", "navi_item_start:View navi_item_end:View iv_flag:ImageView ll_route_navi_walk_cont:LinearLayout");
        T.put("row_receive_device_voice", "iv_avatar:com.selratix.weijian.ui.view.CircularImage iv_readed_red_tag:ImageView iv_voice:ImageView fl_voice_row:View tv_voice_time:TextView tv_time_stamp:TextView");
        T.put("row_send_device_voice", "iv_avatar:com.selratix.weijian.ui.view.CircularImage iv_readed_red_tag:ImageView iv_voice:ImageView fl_voice_row:View tv_voice_time:TextView pb_sending:ProgressBar tv_time_stamp:TextView iv_send_error:ImageView");
        // When a map library's classes are absent, a layout naming its MapView is skipped rather
        // than failed.
        T.put("screen_anim_one_day_pos", "bmapView:com.baidu.mapapi.map.MapView llScrim:LinearLayout btPlay:ImageButton btPre:ImageButton btNext:ImageButton tvTitleCenter:TextView tvTitlePre:TextView tvTitleNext:TextView");
        T.put("screen_binder_datetime_picker", "end_time_picker:com.selratix.weijian.ui.widget.MTimePicker start_time_picker:com.selratix.weijian.ui.widget.MTimePicker tb_sun:ToggleButton tb_mon:ToggleButton tb_tue:ToggleButton tb_wen:ToggleButton tb_thu:ToggleButton tb_fri:ToggleButton tb_sat:ToggleButton btnBindTimeSet:Button btnBindTimeReset:Button tvTitlePre:TextView tvTitleCenter:TextView rlTitlePre:RelativeLayout");
        T.put("screen_friend_fence_binder", "rlTitlePre:RelativeLayout tvTitlePre:TextView tvTitleCenter:TextView tvTitleNext:TextView ivNotData:ImageView tvNotDataMsg:TextView rlNotData:RelativeLayout lvBinds:ListView txtFenceAddress:TextView txtFenceRadius:TextView txtFenceDate:TextView");
        T.put("screen_get_friends_listview", "listView_get_friends:com.baoyz.swipemenulistview.SwipeMenuListView error_view:TextView");
        T.put("screen_global_fence_manager", "user_fence_manager_list_view:ListView tvTitlePre:TextView tvTitleNext:TextView tvTitleCenter:TextView rlTitlePre:RelativeLayout rl_no_fence_view:RelativeLayout");
        T.put("screen_global_select_fence_area", "fence_area_info_bar:View fence_seek_bar:View map_container:FrameLayout img_fence_radius:com.selratix.weijian.ui.view.FenceRadiusImageView fencte_radius_seek_bar:SeekBar txtFenceAddress:TextView btnSetFence:LinearLayout cureen_radius:TextView ivTitleNext:ImageView rlTitlePre:RelativeLayout tvTitleCenter:TextView tvTitlePre:TextView lvSearch:ListView etSearch:EditText llSearch:LinearLayout");
        T.put("screen_item_friend_msg", "imgAvatar:ImageView txtId:TextView txtContent:TextView tvTime:TextView btnAction:Button");
        T.put("screen_item_get_friends", "imgAvatar:ImageView txtFname:TextView rl_item_img_avatar:RelativeLayout ivSelect:ImageView");
        T.put("screen_item_global_fence", "txtFenceAddress:TextView txtFenceRadius:TextView txtFenceCreateDate:TextView");
        T.put("screen_item_look_friend_track_map", "txtSort:TextView txtAddress:TextView txtSTime:TextView txtTime:TextView");
        T.put("screen_item_look_friends", "item_look_friend_head:GridLayout imgAvatar:ImageView txtId:TextView txtTime:TextView txtAddress:TextView bMapImg:ImageView bmapView:com.baidu.mapapi.map.MapView");
        T.put("screen_item_phone_contacts", "tvTitlePre:TextView txtName:TextView txtPhone:TextView btnAddFri:Button");
        T.put("screen_item_report_safety", "imgAvatar:ImageView txtFname:TextView cbReport:CheckBox");
        T.put("screen_look_friend_geo_map", "bmapView:com.baidu.mapapi.map.MapView imgAvatar:ImageView userid:TextView");
        T.put("screen_look_friend_route_map", "tv_title_id:TextView bmapView:com.baidu.mapapi.map.MapView");
        T.put("screen_look_friend_track_map", "lv_trackList:ListView txtNorecord:TextView txtErrorConn:TextView tvTitlePre:TextView tvTitleNext:TextView tvTitleCenter:TextView btn_preday:Button btn_nextday:Button txtDate:TextView rlTitlePre:RelativeLayout");
        T.put("screen_look_friends_listview", "listview_look_friend:ListView error_view:TextView");
        T.put("screen_pos_point", "tvAddress:TextView tvTime:TextView");
        T.put("screen_qrcode", "ll_title_back:LinearLayout ivHeadTitle:ImageView tvName:TextView ivQRCode:ImageView");
        T.put("screen_report_safety", "rlTitlePre:RelativeLayout tvTitlePre:TextView tvTitleCenter:TextView lv_report_safety:ListView cbAllOrNone:CheckBox error_view:TextView btnOK:View");
        T.put("screen_setnickname", "et_nickname:EditText");
        T.put("time_picker", "time_hours:com.selratix.weijian.ui.widget.MNumberPicker time_minutes:com.selratix.weijian.ui.widget.MNumberPicker");
        T.put("track_list_item_tag_0_view", "tv_time:TextView tv_addr:TextView");
        T.put("track_list_item_tag_1_view", "tv_stime:TextView tv_etime:TextView tv_addr:TextView tv_itime:TextView view_tag1_line:View");
        T.put("track_list_item_tag_2_view", "bt_tag2:Button");
        T.put("weather_forcast_head", "tv_shidu:TextView tv_temperature:TextView tv_weaclass:TextView tv_windir:TextView rl_time_bg:RelativeLayout iv_Diao:ImageView");
    }

    @Test
    public void everyLayoutInflatesWithTheIdsItsCodeFinds() {
        // @Config supplies the plain framework Application, so only the app's resources are used
        // and not its own startup code.
        Application app = RuntimeEnvironment.getApplication();
        // Theme attributes used in the layouts resolve through this wrapper's light DeviceDefault
        // theme.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault_Light));
        List<String> errors = new ArrayList<String>();
        List<String> skipped = new ArrayList<String>();
        for (Map.Entry<String, String> e : T.entrySet()) {
            String layout = e.getKey();
            // The class check comes first, so a layout whose custom view cannot load is never
            // inflated and is reported only as skipped.
            String missing = missingClass(e.getValue());
            if (missing != null) {
                skipped.add(layout + " (" + missing + ")");
                continue;
            }
            // getIdentifier returns 0 when the package has no layout of that name.
            int res = app.getResources().getIdentifier(layout, "layout", app.getPackageName());
            if (res == 0) {
                errors.add(layout + ": no such layout");
                continue;
            }
            View root;
            try {
                // The FrameLayout parent lets the root's layout_ attributes be read, and false
                // keeps the root unattached, so the returned view is the layout's own root.
                root = inflater.inflate(res, new FrameLayout(app), false);
            } catch (RuntimeException ex) {
                errors.add(layout + ": " + ex);
                continue;
            }
            for (String entry : e.getValue().split(" ")) {
                // An entry without a colon makes indexOf return -1, and substring then throws,
                // ending the whole test. The same happens with an empty entry from a double space.
                String name = entry.substring(0, entry.indexOf(':'));
                String type = entry.substring(entry.indexOf(':') + 1);
                int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
                // An id name unknown to the package and an id absent from this layout both end as
                // "no view". findViewById also matches the root itself.
                View v = id == 0 ? null : root.findViewById(id);
                if (v == null) {
                    errors.add(layout + ": no view " + name);
                } else if (!isA(v.getClass(), type)) {
                    errors.add(layout + ": " + name + " is " + v.getClass().getName() + ", not " + type);
                }
            }
        }
        // Skipped layouts are only printed and never fail the test.
        if (!skipped.isEmpty()) {
            System.out.println("LayoutsTest: left out for a missing view class: " + skipped);
        }
        // All mismatches are collected and reported in one failure message.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    /** The first custom view class of the entries that can't be loaded, or null. */
    private static String missingClass(String entries) {
        // Returns only the first dotted type that cannot load, so after that one is added, the
        // next missing one shows up on the following run.
        for (String entry : entries.split(" ")) {
            String type = entry.substring(entry.indexOf(':') + 1);
            // Types without a package are framework widgets and are assumed to be present.
            if (type.indexOf('.') < 0) {
                continue;
            }
            try {
                // Class.forName also initializes the class, so its static initializer runs here.
                // Only ClassNotFoundException counts as missing; other errors propagate and fail
                // the test.
                Class.forName(type);
            } catch (ClassNotFoundException ex) {
                return type;
            }
        }
        return null;
    }

    /** Whether c or one of its superclasses has the given simple or full name. */
    private static boolean isA(Class<?> c, String type) {
        // Only the superclass chain is walked, up to Object. Interfaces are not checked, so a type
        // that names an interface never matches.
        for (; c != null; c = c.getSuperclass()) {
            // A dotted type matches on the full name and a plain type on the simple name. A plain
            // name therefore also matches any class with that simple name from another package.
            if (c.getName().equals(type) || c.getSimpleName().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
