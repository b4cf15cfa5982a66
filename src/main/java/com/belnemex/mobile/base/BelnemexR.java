package com.belnemex.mobile.base;

import com.belnemex.h5game.R;

public final class BelnemexR {

    public static final class layout {
        public static final int zt_forget_password = R.layout.zt_forget_password;
        public static final int zt_gamenotice = R.layout.zt_gamenotice;
        public static final int zt_pay_fragement_kinds = R.layout.zt_pay_fragement_kinds;
        public static final int zt_pay_frame = R.layout.zt_pay_frame;
        public static final int zt_show_home_menu = R.layout.zt_show_home_menu;
        public static final int zt_login_dialog = R.layout.zt_login_dialog;
        public static final int zt_register_dialog = R.layout.zt_register_dialog;
    }

    public static final class id {
        public static final int zt_password_method_one = R.id.zt_password_method_one;
        public static final int zt_password_method_two = R.id.zt_password_method_two;
        public static final int zt_password_i_know = R.id.zt_password_i_know;
        public static final int layout_img_gamenotife = R.id.layout_img_gamenotife;
        public static final int zt_alipayButton = R.id.zt_alipayButton;
        public static final int zt_weChatButton = R.id.zt_weChatButton;
        public static final int zt_upmpButton = R.id.zt_upmpButton;
        public static final int zt_frame_scroll = R.id.zt_frame_scroll;
        public static final int zt_title_bar_button_left = R.id.zt_title_bar_button_left;
        public static final int zt_title_bar_title = R.id.zt_title_bar_title;
        public static final int zt_bbs_game_name = R.id.zt_bbs_game_name;
        public static final int zt_home_game_guide = R.id.zt_home_game_guide;
        public static final int zt_home_game_exchange = R.id.zt_home_game_exchange;
        public static final int zt_home_feedback = R.id.zt_home_feedback;
        public static final int zt_login_account = R.id.zt_login_account;
        public static final int zt_login_password = R.id.zt_login_password;
        public static final int zt_login_button = R.id.zt_login_button;
        public static final int zt_login_register = R.id.zt_login_register;
        public static final int zt_login_forget = R.id.zt_login_forget;
        public static final int zt_reg_account = R.id.zt_reg_account;
        public static final int zt_reg_password = R.id.zt_reg_password;
        public static final int zt_reg_button = R.id.zt_reg_button;
    }

    public static final class drawable {
        public static final int zt_pop_back = R.drawable.zt_pop_back;
    }

    public static final class style {
        public static final int zt_LoginDialog = R.style.zt_LoginDialog;
    }

    public static final class string {
        public static final int zt_network_error = R.string.zt_network_error;
    }
}
