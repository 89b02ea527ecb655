/*
 * Gives the keys in ResourceKeys the `Res.string.x`, `Res.drawable.x` and `Res.font.x` shape by
 * hanging extension properties on three empty objects. Each property has only a custom getter, so
 * it forwards on every read and stores nothing. String properties read a member of
 * ResourceKeys.StringKey directly. Drawable and font properties pass the DrawableKey or FontKey
 * object to a top-level getter function.
 */
package app.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.StringResource

/**
 * Generated-style entry point over the accessor tables of this package: `Res.string.x`,
 * `Res.drawable.x` and `Res.font.x`, each read through the getters of StringResources.kt,
 * CommonDrawables.kt, OnboardingDrawables.kt and FontResources.kt.
 */
object Res {
    /**
     * Empty objects used only as receivers: the extension properties below are their only members,
     * so a new accessor is a new property of the matching kind here.
     */
    object string
    object drawable
    object font
}

// Strings (several callers use a second name for the same key)
val Res.string.email: StringResource get() = ResourceKeys.StringKey.getEmail
/**
 * Every accessor is a get() with no backing field, so nothing is cached; if a key in ResourceKeys
 * is renamed, only the right-hand side changes and callers keep the left-hand name.
 */
val Res.string.phoneNumber: StringResource get() = ResourceKeys.StringKey.getPhoneNumber
val Res.string.password: StringResource get() = ResourceKeys.StringKey.getPassword
val Res.string.fullName: StringResource get() = ResourceKeys.StringKey.getFullName
val Res.string.forgotPasswordQuestion: StringResource get() = ResourceKeys.StringKey.getForgotPasswordQuestion
val Res.string.forgotPasswordTitleQuestion: StringResource get() = ResourceKeys.StringKey.getForgotPasswordTitleQuestion
val Res.string.forgotPasswordWithPhoneDescription: StringResource get() = ResourceKeys.StringKey.getForgotPasswordWithPhoneDescription
val Res.string.dontHaveAccountQuestion: StringResource get() = ResourceKeys.StringKey.getDontHaveAccountQuestion
val Res.string.resendScreen: StringResource get() = ResourceKeys.StringKey.getResendScreen
/**
 * Accessor names mix camelCase and snake_case and callers use them exactly as written, so renaming
 * one breaks every caller that uses it.
 */
val Res.string.login_with_phone_title: StringResource get() = ResourceKeys.StringKey.getLoginWithPhone
val Res.string.login_with_phone_description: StringResource get() = ResourceKeys.StringKey.getLoginWithPhoneDescription
/**
 * continue_button and `continue` both read getContinue; the second needs backquotes because
 * continue is a Kotlin keyword.
 */
val Res.string.continue_button: StringResource get() = ResourceKeys.StringKey.getContinue
val Res.string.`continue`: StringResource get() = ResourceKeys.StringKey.getContinue
val Res.string.retry: StringResource get() = ResourceKeys.StringKey.getRetry
val Res.string.courses: StringResource get() = ResourceKeys.StringKey.getCourses
val Res.string.students: StringResource get() = ResourceKeys.StringKey.getStudents
/**
 * The accessor name and the key name differ here and on the next line, so search by the key when
 * tracing where a text comes from.
 */
val Res.string.instructor_courses_title: StringResource get() = ResourceKeys.StringKey.getCoursesBy
val Res.string.instructor_empty_message: StringResource get() = ResourceKeys.StringKey.getNoInstructorFound
val Res.string.registerDetails: StringResource get() = ResourceKeys.StringKey.getRegisterDetails
val Res.string.registerTitle: StringResource get() = ResourceKeys.StringKey.getRegisterTitle
val Res.string.registrationForm: StringResource get() = ResourceKeys.StringKey.getRegistrationForm
val Res.string.selectPaymentMethod: StringResource get() = ResourceKeys.StringKey.getSelectPaymentMethod
val Res.string.createPassword: StringResource get() = ResourceKeys.StringKey.getCreatePassword
val Res.string.createAnAccount: StringResource get() = ResourceKeys.StringKey.getCreateAnAccount
val Res.string.secureYourAccount: StringResource get() = ResourceKeys.StringKey.getSecureYourAccount
val Res.string.secureYourAccountDescription: StringResource get() = ResourceKeys.StringKey.getSecureYourAccountDescription
val Res.string.signIn: StringResource get() = ResourceKeys.StringKey.getSignIn
val Res.string.otp: StringResource get() = ResourceKeys.StringKey.getOtp
val Res.string.verifyYourPhoneNumber: StringResource get() = ResourceKeys.StringKey.getVerifyYourPhoneNumber
val Res.string.verifyYourPhoneNumberDescription: StringResource get() = ResourceKeys.StringKey.getVerifyYourPhoneNumberDescription
val Res.string.welcomeToCompany: StringResource get() = ResourceKeys.StringKey.getWelcomeToCompany
val Res.string.companyDescription: StringResource get() = ResourceKeys.StringKey.getCompanyDescription

// Drawables
val Res.drawable.esewa_icon: DrawableResource get() = getEsewaIcon(ResourceKeys.DrawableKey)
/**
 * Drawables go through functions that take the DrawableKey object, unlike strings, which are read
 * straight off StringKey.
 */
val Res.drawable.khalti_icon: DrawableResource get() = getKhaltiIcon(ResourceKeys.DrawableKey)
val Res.drawable.on_board: DrawableResource get() = getOnBoard(ResourceKeys.DrawableKey)
val Res.drawable.thumbnail_image: DrawableResource get() = getThumbnailImage(ResourceKeys.DrawableKey)

// Fonts
val Res.font.latoLight: FontResource get() = getLatoLight(ResourceKeys.FontKey)
/**
 * Fonts follow the drawable pattern, passing FontKey to a getter function per weight.
 */
val Res.font.latoRegular: FontResource get() = getLatoRegular(ResourceKeys.FontKey)
val Res.font.latoBold: FontResource get() = getLatoBold(ResourceKeys.FontKey)
val Res.font.latoBlack: FontResource get() = getLatoBlack(ResourceKeys.FontKey)
val Res.font.mulishLight: FontResource get() = getMulishLight(ResourceKeys.FontKey)
val Res.font.mulishRegular: FontResource get() = getMulishRegular(ResourceKeys.FontKey)
val Res.font.mulishMedium: FontResource get() = getMulishMedium(ResourceKeys.FontKey)
/**
 * mulishSemiBold forwards to getMulishSemibold; the two names differ in the case of one letter, so
 * a search for one spelling misses the other.
 */
val Res.font.mulishSemiBold: FontResource get() = getMulishSemibold(ResourceKeys.FontKey)
val Res.font.mulishBold: FontResource get() = getMulishBold(ResourceKeys.FontKey)
