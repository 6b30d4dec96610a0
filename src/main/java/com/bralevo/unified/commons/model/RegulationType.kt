/*
 * Lists regulation types and which time, timer and date displays each enables, logged-in or not,
 * with their formats. Each constant inherits the defaults at the bottom and overrides only what
 * differs.
 */
package com.bralevo.unified.commons.model

enum class RegulationType {

    DEFAULT,

    UK {
        override val isTimeEnabled: Boolean
            get() = true

        override val isLoggedInTimeEnabled: Boolean
            get() = true
    },

    IT,

    ES,

    DK,

    FI,

    RO,

    /**
     * PL is the only type here that enables the non-logged-in timer.
     */
    PL {
        override val isTimeEnabled: Boolean
            get() = true

        override val isTimerEnabled: Boolean
            get() = true

        override val isLoggedInTimeEnabled: Boolean
            get() = true

        override val isLoggedInTimerEnabled: Boolean
            get() = true
    },

    CZ,

    MX {
        override val isTimeEnabled: Boolean
            get() = true

        override val isLoggedInTimeEnabled: Boolean
            get() = true
    },

    /**
     * Enables logged-in time, timer and date and uses the month-first MM/dd/yyyy format. Its two
     * false overrides match the defaults.
     */
    PT {
        override val isLoggedInTimeEnabled: Boolean
            get() = true

        override val isLoggedInTimerEnabled: Boolean
            get() = true

        override val isLoggedInDateEnabled: Boolean
            get() = true

        override val isDateEnabled: Boolean
            get() = false

        override val isTimeEnabled: Boolean
            get() = false

        override val dateFormat: String
            get() = "MM/dd/yyyy"
    };

    open val isTimeEnabled: Boolean
        get() = false

    open val isTimerEnabled: Boolean
        get() = false

    open val isLoggedInTimeEnabled: Boolean
        get() = false

    open val isLoggedInTimerEnabled: Boolean
        get() = false

    open val isDateEnabled: Boolean
        get() = false

    open val isLoggedInDateEnabled: Boolean
        get() = false

    /**
     * No constant overrides the timer or time format, so every type uses HH:mm.
     */
    open fun getTimerFormat() : String {
        return "HH:mm"
    }

    open fun getTimeFormat(): String {
        return "HH:mm"
    }

    open val dateFormat: String
        get() = "dd/MM/yyyy"
}
