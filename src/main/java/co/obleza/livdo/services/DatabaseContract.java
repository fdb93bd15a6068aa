/*
 * Names the notifications table and its columns for Database. _ID comes from BaseColumns, and the
 * constant ADDED_AT names the column "date".
 */
package co.obleza.livdo.services;

import android.provider.BaseColumns;

public class DatabaseContract {

        /**
         * The private constructor stops instances; only the nested constants are meant for use.
         */
        private DatabaseContract() {

        }

        public static class DataEntry implements BaseColumns {
            // Table and columns names
            public static final String TABLE_NAME = "notifications";
            public static final String TITLE = "title";
            public static final String DESTINATION_PAGE = "destination_page";
            public static final String DESCRIPTION = "description";
            public static final String ADDED_AT = "date";
            public static final String IS_NEW = "is_new";
            public static final String EXTENSION_LINK = "extension_link";
        }

}
