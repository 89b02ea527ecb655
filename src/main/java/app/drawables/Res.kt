/*
 * Maps string names to StringResource values through extension properties on Res.string. Each
 * property calls the matching StringResources function with the string tag. Some names are aliases
 * that reach the same entry.
 */
package app.drawables

import org.jetbrains.compose.resources.StringResource

/** The resource tags of ResourceReader under the names that callers import. */
internal typealias DrawableType = ResourceReader.DrawableType
internal typealias StringType = ResourceReader.StringType
internal typealias FontType = ResourceReader.FontType

/** Generated-style entry point over this package's string table (StringResources.kt). */
object Res {
    /**
     * An empty holder object; the strings exist only as extension properties on it.
     */
    object string
}

/**
 * The one string tag passed to every StringResources call below.
 */
private val strings = ResourceReader.StringType

val Res.string.email: StringResource get() = StringResources.email(strings)
val Res.string.phoneNumber: StringResource get() = StringResources.phoneNumber(strings)
/**
 * Same entry as phoneNumber; both spellings resolve to StringResources.phoneNumber.
 */
val Res.string.phone_number: StringResource get() = StringResources.phoneNumber(strings)
val Res.string.password: StringResource get() = StringResources.password(strings)
val Res.string.fullName: StringResource get() = StringResources.fullName(strings)
val Res.string.forgotPasswordQuestion: StringResource get() = StringResources.forgotPasswordQuestion(strings)
val Res.string.dontHaveAccountQuestion: StringResource get() = StringResources.dontHaveAccountQuestion(strings)
/**
 * The name avoids continue, which is a Kotlin keyword and can't name a property without backticks.
 */
val Res.string.continue_string: StringResource get() = StringResources.continueString(strings)
val Res.string.register_title: StringResource get() = StringResources.registerTitle(strings)
val Res.string.registration_form: StringResource get() = StringResources.registrationForm(strings)
/**
 * sign_up_title reads createAnAccount, the same entry as the createAnAccount property below.
 */
val Res.string.sign_up_title: StringResource get() = StringResources.createAnAccount(strings)
val Res.string.students: StringResource get() = StringResources.students(strings)
val Res.string.courses: StringResource get() = StringResources.courses(strings)
val Res.string.signIn: StringResource get() = StringResources.signIn(strings)
val Res.string.createAnAccount: StringResource get() = StringResources.createAnAccount(strings)
val Res.string.welcomeToCompany: StringResource get() = StringResources.welcomeToCompany(strings)
val Res.string.companyDescription: StringResource get() = StringResources.companyDescription(strings)
val Res.string.availableInApp: StringResource get() = StringResources.availableInApp(strings)
