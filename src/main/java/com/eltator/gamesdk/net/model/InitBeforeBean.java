/*
 * Maps the reply of the request sent before init: agreement text shown once per update, permission
 * prompts, the delete-account switch and agreement tips, all under the data key. Gson fills each
 * nested class by its SerializedName keys, and every class offers getters only. Two classes named
 * Keyword read the same name and url keys but are separate types, one inside UserOnceDetailDTO and
 * one inside GameAgreementTips, so a list of one cannot stand in for the other. The key win_switch
 * appears in four classes, and each one is read on its own.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitBeforeBean extends BaseDataV2 {
    /**
     * Null when the reply has no data key.
     */
    @SerializedName("data")
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        @SerializedName("user_once_detail")
        private UserOnceDetailDTO userOnceDetail;
        @SerializedName("merge_permission_popup")
        private int mergePermissionPopup;
        /**
         * Keeps the JSON array order; null, not empty, when the key is missing.
         */
        @SerializedName("permissions")
        private List<Permissions> permissions;
        @SerializedName("logout_detail")
        private LogoutDetail logoutDetail;
        /**
         * Null when game_agreement_tips is absent.
         */
        @SerializedName("game_agreement_tips")
        private GameAgreementTips gameAgreementTips;

        public UserOnceDetailDTO getUserOnceDetail() {
            return userOnceDetail;
        }

        public int getMergePermissionPopup() {
            return mergePermissionPopup;
        }

        public List<Permissions> getPermissions() {
            return permissions;
        }

        public LogoutDetail getLogoutDetail() {
            return logoutDetail;
        }

        public GameAgreementTips getGameAgreementTips() {
            return gameAgreementTips;
        }

        /** The agreement shown once per update date: gameText the first time, gameText2 afterwards. */
        public static class UserOnceDetailDTO {
            @SerializedName("win_switch")
            private int winSwitch;
            @SerializedName("game_title")
            private String gameTitle;
            /**
             * gameText and gameText2 are both plain strings; this class does not decide which one
             * to show.
             */
            @SerializedName("game_text")
            private String gameText;
            @SerializedName("game_text2")
            private String gameText2;
            /**
             * Kept as the raw string; nothing here parses or validates it as a date.
             */
            @SerializedName("update_date")
            private String updateDate;
            /**
             * Null when the key is missing; the order follows the JSON array.
             */
            @SerializedName("keyword")
            private List<Keyword> keyword;

            public int getWinSwitch() {
                return winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public String getGameText2() {
                return gameText2;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public List<Keyword> getKeyword() {
                return keyword;
            }

            /** A highlighted phrase of the agreement text and the page it opens. */
            public static class Keyword {
                @SerializedName("name")
                private String name;
                @SerializedName("url")
                private String url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * One prompt group: a name, the permission strings it covers, its own win_switch and an
         * optional Dialog.
         */
        public static class Permissions {
            @SerializedName("name")
            private String name;
            @SerializedName("permission")
            private List<String> permission;
            @SerializedName("win_switch")
            private int winSwitch;
            /**
             * Null when the entry has no dialog object, while the entry's permission list may
             * still be present.
             */
            @SerializedName("dialog")
            private Dialog dialog;

            public String getName() {
                return name;
            }

            public List<String> getPermission() {
                return permission;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public Dialog getDialog() {
                return dialog;
            }

            /**
             * Its win_switch is read apart from the one on the enclosing Permissions entry;
             * nothing here combines the two.
             */
            public static class Dialog {
                @SerializedName("title")
                private String title;
                @SerializedName("text")
                private String text;
                @SerializedName("win_switch")
                private int winSwitch;

                public String getTitle() {
                    return title;
                }

                public String getText() {
                    return text;
                }

                public int getWinSwitch() {
                    return winSwitch;
                }
            }
        }

        /** winSwitch 1 shows the delete-account entry. */
        public static class LogoutDetail {
            @SerializedName("win_switch")
            private int winSwitch;

            public int getWinSwitch() {
                return winSwitch;
            }
        }

        /**
         * The title or the keyword list is null when the server leaves that key out.
         */
        public static class GameAgreementTips {
            @SerializedName("title")
            private String title;
            @SerializedName("keyword")
            private List<Keyword> keyword;

            public String getTitle() {
                return title;
            }

            public List<Keyword> getKeyword() {
                return keyword;
            }

            /** A highlighted phrase of the agreement text and the page it opens. */
            public static class Keyword {
                @SerializedName("name")
                private String name;
                @SerializedName("url")
                private String url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
