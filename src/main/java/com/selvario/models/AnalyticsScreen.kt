package com.selvario.models

/** The screens whose views are recorded (analytics.compose.TrackScreen). */
enum class AnalyticsScreen {
    ONBOARD, LOGIN_WITH_PHONE, SIGN_UP, OTP, FORGOT_PASSWORD, CREATE_PASSWORD, DASHBOARD, PROFILE,
    SEARCH, COURSE_DETAIL, INSTRUCTOR, PAYMENT, PDF_VIEWER,
}

/** The same screens, under the names other screens use for them. */
typealias Screen = AnalyticsScreen
typealias ScreenName = AnalyticsScreen
typealias AppScreen = AnalyticsScreen
