package com.example.callback;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int gcm_defaultSenderId = 2131755085;
        public static int google_api_key = 2131755086;
        public static int google_app_id = 2131755087;
        public static int google_crash_reporting_api_key = 2131755088;
        public static int google_storage_bucket = 2131755089;
        public static int project_id = 2131755198;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Callback = 2131820633;
        public static int Theme_Callback = 2131821090;

        private style() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034871;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165350;
        public static int ic_launcher_foreground = 2131165351;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class id {
        public static int btnApplyLocalWorkerPrefs = 2131230825;
        public static int btnClearAutoReplyImage = 2131230826;
        public static int btnClearDefaultTemplateImage = 2131230827;
        public static int btnClearTargetDeviceBinding = 2131230828;
        public static int btnClearTargetTemplateImage = 2131230829;
        public static int btnCreateUser = 2131230830;
        public static int btnDumpAutoSendPrefs = 2131230831;
        public static int btnEnqueueAfterCallWorker = 2131230832;
        public static int btnForceAutoSendPrefs = 2131230833;
        public static int btnLogin = 2131230834;
        public static int btnLogout = 2131230835;
        public static int btnPickAutoReplyImage = 2131230836;
        public static int btnPickDefaultTemplateImage = 2131230837;
        public static int btnPickMmsImage = 2131230838;
        public static int btnPickTargetTemplateImage = 2131230839;
        public static int btnRequestCorePerms = 2131230840;
        public static int btnSaveDefaultTemplate = 2131230841;
        public static int btnSaveMy = 2131230842;
        public static int btnSaveTargetTemplate = 2131230843;
        public static int btnSearchUser = 2131230844;
        public static int btnSendMmsPdu = 2131230845;
        public static int btnSyncMyTemplate = 2131230846;
        public static int etDefaultTemplateImageUrl = 2131230929;
        public static int etDefaultTemplateText = 2131230930;
        public static int etEmail = 2131230931;
        public static int etLocalAutoReplyText = 2131230932;
        public static int etMmsText = 2131230933;
        public static int etMmsTo = 2131230934;
        public static int etNewEmail = 2131230935;
        public static int etNewMemo = 2131230936;
        public static int etNewName = 2131230937;
        public static int etNewPassword = 2131230938;
        public static int etNewPhoneE164 = 2131230939;
        public static int etPassword = 2131230940;
        public static int etQuietHoursBlocks = 2131230941;
        public static int etSearchPhone = 2131230942;
        public static int etTargetTemplateImageUrl = 2131230943;
        public static int etTargetTemplateText = 2131230944;
        public static int groupAdminPanel = 2131230970;
        public static int groupContent = 2131230971;
        public static int groupLocalWorkerDebug = 2131230972;
        public static int groupLogin = 2131230973;
        public static int rootContainer = 2131231136;
        public static int rootScroll = 2131231137;
        public static int spCooldown = 2131231178;
        public static int swIncoming = 2131231202;
        public static int swMissed = 2131231203;
        public static int swOutgoing = 2131231204;
        public static int swQuietHoursEnabled = 2131231205;
        public static int tvAutoSendPrefsLog = 2131231252;
        public static int tvCreateUserResult = 2131231253;
        public static int tvDefaultTemplatePreview = 2131231254;
        public static int tvLocalAutoReplyInfo = 2131231255;
        public static int tvMmsPocLog = 2131231256;
        public static int tvRole = 2131231257;
        public static int tvStatus = 2131231258;
        public static int tvTargetInfo = 2131231259;
        public static int tvTargetTemplatePreview = 2131231260;
        public static int tvTemplatePreview = 2131231261;
        public static int tvUid = 2131231262;

        private id() {
        }
    }
}
