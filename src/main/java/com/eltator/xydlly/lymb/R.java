package com.eltator.xydlly.lymb;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2130968614;
        public static int colorPrimary = 2130968615;
        public static int colorPrimaryDark = 2130968616;

        private color() {
        }
    }

    public static final class drawable {
        public static int layabox = 2131099733;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_opengame = 2131165221;
        public static int layout = 2131165265;
        public static int logoView = 2131165273;
        public static int tipsView = 2131165765;

        private id() {
        }
    }

    public static final class layout {
        public static int hostdemo_main = 2131296285;
        public static int splash_dialog = 2131296298;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361800;

        private mipmap() {
        }
    }

    public static final class string {
        public static int alert_dialog_title = 2131427367;
        public static int app_name = 2131427368;
        public static int on_back_pressed = 2131427369;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131492869;
        public static int Splash = 2131493052;

        private style() {
        }
    }
}
