/*
 * Turns string keys into byte ranges of one packed strings file, for lookup through Compose
 * Multiplatform resources. Each public extension property on ResourceKeys.StringKey reads a
 * private Lazy holder. On first access, that holder calls a private builder, which assembles a
 * StringResource holding one ResourceItem made of a file path, a byte offset and a byte length.
 * Only these holders carry state, and each fills itself once. The builders are declared in a
 * different order from the one their offsets follow in the file, so neighbouring entries must be
 * found by offset.
 */
package app.resources

import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// Resource accessors. The offsets are those of the one strings.commonMain.cvr that app/drawables
// also reads, which holds string_available_in_app (bytes 10 to 68) ahead of these entries.
public val ResourceKeys.StringKey.getCompanyDescription: StringResource
    get() = companyDescription.value

/**
 * Kotlin's lazy uses synchronized mode by default. So createCompanyDescription runs at most once,
 * even if several threads read it first at the same time. Every later read returns that same
 * StringResource instance. Each holder in this file works the same way.
 */
private val companyDescription = lazy(::createCompanyDescription)

/**
 * The getter never touches its receiver, so any ResourceKeys.StringKey value yields the same
 * shared resource. Reading it is what triggers the builder, the first time only.
 */
public val ResourceKeys.StringKey.getContinue: StringResource
    get() = continueText.value

/**
 * The holder's name differs from the key string_continue. continue is a hard keyword in Kotlin and
 * can only be used as a name with backticks.
 */
private val continueText = lazy(::createContinue)

public val ResourceKeys.StringKey.getCourses: StringResource
    get() = courses.value

/**
 * The first read of getCourses builds the range that starts at 207. After that, getCourses and any
 * other reader share the one cached object.
 */
private val courses = lazy(::createCourses)

public val ResourceKeys.StringKey.getCoursesBy: StringResource
    get() = coursesBy.value

private val coursesBy = lazy(::createCoursesBy)

public val ResourceKeys.StringKey.getCreateAnAccount: StringResource
    get() = createAnAccount.value

private val createAnAccount = lazy(::createCreateAnAccount)

public val ResourceKeys.StringKey.getCreatePassword: StringResource
    get() = createPassword.value

/**
 * This holder builds string_create_password through createCreatePassword. The similarly named
 * createPassword builds a different entry and feeds the password holder further down.
 */
private val createPassword = lazy(::createCreatePassword)

public val ResourceKeys.StringKey.getDontHaveAccountQuestion: StringResource
    get() = dontHaveAccountQuestion.value

/**
 * As with every holder here, no StringResource exists until the getter above is read. Top-level
 * private vals only wrap the builder reference when the file's properties initialize.
 */
private val dontHaveAccountQuestion = lazy(::createDontHaveAccountQuestion)

public val ResourceKeys.StringKey.getEmail: StringResource
    get() = email.value

private val email = lazy(::createEmail)

public val ResourceKeys.StringKey.getForgotPasswordQuestion: StringResource
    get() = forgotPasswordQuestion.value

private val forgotPasswordQuestion = lazy(::createForgotPasswordQuestion)

public val ResourceKeys.StringKey.getForgotPasswordTitleQuestion: StringResource
    get() = forgotPasswordTitleQuestion.value

private val forgotPasswordTitleQuestion = lazy(::createForgotPasswordTitleQuestion)

private val forgotPasswordWithEmailDescription = lazy(::createForgotPasswordWithEmailDescription)

public val ResourceKeys.StringKey.getForgotPasswordWithPhoneDescription: StringResource
    get() = forgotPasswordWithPhoneDescription.value

/**
 * The getter above and this holder serve the longest range in the table. Building it costs the
 * same as any other entry, because only the offset and length are stored, not the text.
 */
private val forgotPasswordWithPhoneDescription = lazy(::createForgotPasswordWithPhoneDescription)

public val ResourceKeys.StringKey.getFullName: StringResource
    get() = fullName.value

private val fullName = lazy(::createFullName)

private val loginWithEmail = lazy(::createLoginWithEmail)

private val loginWithEmailDescription = lazy(::createLoginWithEmailDescription)

public val ResourceKeys.StringKey.getLoginWithPhone: StringResource
    get() = loginWithPhone.value

private val loginWithPhone = lazy(::createLoginWithPhone)

public val ResourceKeys.StringKey.getLoginWithPhoneDescription: StringResource
    get() = loginWithPhoneDescription.value

/**
 * Paired with getLoginWithPhoneDescription above. The builder it names sits before
 * string_login_with_phone in the file, even though it is declared after that builder.
 */
private val loginWithPhoneDescription = lazy(::createLoginWithPhoneDescription)

public val ResourceKeys.StringKey.getNoInstructorFound: StringResource
    get() = noInstructorFound.value

private val noInstructorFound = lazy(::createNoInstructorFound)

public val ResourceKeys.StringKey.getOtp: StringResource
    get() = otp.value

/**
 * Backs getOtp, whose range is the shortest in the table.
 */
private val otp = lazy(::createOtp)

public val ResourceKeys.StringKey.getPassword: StringResource
    get() = password.value

/**
 * The lambda calls createPassword just as a function reference would, and it yields
 * string_password, not string_create_password. Swapping in createCreatePassword here would make
 * getPassword return the other entry's text.
 */
private val password = lazy { createPassword() }

public val ResourceKeys.StringKey.getPhoneNumber: StringResource
    get() = phoneNumber.value

private val phoneNumber = lazy(::createPhoneNumber)

public val ResourceKeys.StringKey.getRegisterDetails: StringResource
    get() = registerDetails.value

private val registerDetails = lazy(::createRegisterDetails)

public val ResourceKeys.StringKey.getRegisterTitle: StringResource
    get() = registerTitle.value

private val registerTitle = lazy(::createRegisterTitle)

public val ResourceKeys.StringKey.getRegistrationForm: StringResource
    get() = registrationForm.value

private val registrationForm = lazy(::createRegistrationForm)

public val ResourceKeys.StringKey.getResendScreen: StringResource
    get() = resendScreen.value

/**
 * Like every holder, this one caches whatever createResendScreen returns. An error in the offsets
 * therefore shows up on every read, not just the first.
 */
private val resendScreen = lazy(::createResendScreen)

public val ResourceKeys.StringKey.getRetry: StringResource
    get() = retry.value

private val retry = lazy(::createRetry)

public val ResourceKeys.StringKey.getSecureYourAccount: StringResource
    get() = secureYourAccount.value

private val secureYourAccount = lazy(::createSecureYourAccount)

public val ResourceKeys.StringKey.getSecureYourAccountDescription: StringResource
    get() = secureYourAccountDescription.value

/**
 * Backs the description that the file stores ahead of its own title, string_secure_your_account.
 */
private val secureYourAccountDescription = lazy(::createSecureYourAccountDescription)

public val ResourceKeys.StringKey.getSelectPaymentMethod: StringResource
    get() = selectPaymentMethod.value

private val selectPaymentMethod = lazy(::createSelectPaymentMethod)

public val ResourceKeys.StringKey.getSignIn: StringResource
    get() = signIn.value

private val signIn = lazy(::createSignIn)

public val ResourceKeys.StringKey.getStudents: StringResource
    get() = students.value

private val students = lazy(::createStudents)

private val verifyYourEmailAddress = lazy(::createVerifyYourEmailAddress)

private val verifyYourEmailAddressDescription = lazy(::createVerifyYourEmailAddressDescription)

public val ResourceKeys.StringKey.getVerifyYourPhoneNumber: StringResource
    get() = verifyYourPhoneNumber.value

/**
 * The getter above returns the title, and the next holder returns its description. In the file the
 * description comes first, at 2207.
 */
private val verifyYourPhoneNumber = lazy(::createVerifyYourPhoneNumber)

public val ResourceKeys.StringKey.getVerifyYourPhoneNumberDescription: StringResource
    get() = verifyYourPhoneNumberDescription.value

private val verifyYourPhoneNumberDescription = lazy(::createVerifyYourPhoneNumberDescription)

public val ResourceKeys.StringKey.getWelcomeToCompany: StringResource
    get() = welcomeToCompany.value

/**
 * The last holder that is read by a getter before getViewMore. Its builder covers the range just
 * before the final entry.
 */
private val welcomeToCompany = lazy(::createWelcomeToCompany)

public val ResourceKeys.StringKey.getViewMore: StringResource
    get() = viewMore.value

/**
 * Holders and builders are matched by name only. A holder pointed at the wrong builder still
 * compiles, and it would serve another key's bytes.
 */
private val viewMore = lazy(::createViewMore)

// Resource builders
private fun createCompanyDescription(): StringResource = StringResource(
    "string:string_company_description", "string_company_description",
    setOf(
        ResourceItem(
            setOf(),
            "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr", 70, 42
        )
    )
)

/**
 * The two numbers after the path are the byte offset and byte length of this entry inside
 * strings.commonMain.cvr. They must match the file exactly, or a lookup reads a slice of a
 * neighbouring entry. The company description entry covers bytes 70 to 111, and this one starts at
 * 113. Each entry here ends one byte before the next begins: 113 + 35 = 148, and the next entry
 * starts at 149.
 */
private fun createContinue(): StringResource = StringResource(
    "string:string_continue", "string_continue", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            113, 35
        )
    )
)

/**
 * Offsets follow the layout of the file, not the order of these functions. string_courses_by
 * occupies 149 to 205, so this entry starts at 207 even though its builder is declared first.
 */
private fun createCourses(): StringResource = StringResource(
    "string:string_courses", "string_courses", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            207, 34
        )
    )
)

/**
 * The first argument is the id, which carries the string: prefix, and the second is the bare key;
 * both name the same entry. This entry is declared after createCourses but stored before it.
 */
private fun createCoursesBy(): StringResource = StringResource(
    "string:string_courses_by", "string_courses_by", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            149, 57
        )
    )
)

/**
 * 242 + 56 = 298. The byte at 298 is left out, and string_create_password begins at 299.
 */
private fun createCreateAnAccount(): StringResource = StringResource(
    "string:string_create_an_account", "string_create_an_account", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            242, 56
        )
    )
)

/**
 * If any text in the file changes length, every later offset shifts. string_password at 1294 is
 * unaffected by an edit here only because it already lies after this range, and it would still
 * need recomputing.
 */
private fun createCreatePassword(): StringResource = StringResource(
    "string:string_create_password", "string_create_password", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            299, 50
        )
    )
)

/**
 * 350 + 73 = 423. So the range covers 350 to 422, and string_email follows at 424.
 */
private fun createDontHaveAccountQuestion(): StringResource = StringResource(
    "string:string_dont_have_account_question", "string_dont_have_account_question", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            350, 73
        )
    )
)

/**
 * There is a single ResourceItem, and its qualifier set is empty, so this one range is the default
 * and serves every environment. A translated variant would need a second item with its own
 * qualifiers and offsets.
 */
private fun createEmail(): StringResource = StringResource(
    "string:string_email", "string_email", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            424, 28
        )
    )
)

/**
 * 453 + 63 = 516, and string_forgot_password_title_question starts at 517.
 */
private fun createForgotPasswordQuestion(): StringResource = StringResource(
    "string:string_forgot_password_question", "string_forgot_password_question", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            453, 63
        )
    )
)

/**
 * 517 + 69 = 586. Byte 587 begins string_forgot_password_with_email_description, the 129-byte
 * entry that precedes the phone description.
 */
private fun createForgotPasswordTitleQuestion(): StringResource = StringResource(
    "string:string_forgot_password_title_question", "string_forgot_password_title_question", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            517, 69
        )
    )
)

private fun createForgotPasswordWithEmailDescription(): StringResource = StringResource(
    "string:string_forgot_password_with_email_description", "string_forgot_password_with_email_description",
    setOf(
        ResourceItem(
            setOf(),
            "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr", 587, 129
        )
    )
)

/**
 * This is the longest range in the table at 149 bytes, spanning 717 to 865. string_full_name
 * starts at 867, right after the usual one-byte step.
 */
private fun createForgotPasswordWithPhoneDescription(): StringResource = StringResource(
    "string:string_forgot_password_with_phone_description", "string_forgot_password_with_phone_description",
    setOf(
        ResourceItem(
            setOf(),
            "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr", 717, 149
        )
    )
)

/**
 * 867 + 36 = 903. Byte 903 is the skipped byte before the login-with-email description at 904.
 */
private fun createFullName(): StringResource = StringResource(
    "string:string_full_name", "string_full_name", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            867, 36
        )
    )
)

private fun createLoginWithEmail(): StringResource = StringResource(
    "string:string_login_with_email", "string_login_with_email", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1000, 55
        )
    )
)

/**
 * This description is stored ahead of string_login_with_email in the file. It occupies 904 to 998,
 * and 904 + 95 = 999, one byte before 1000 where the shorter key begins. Recompute neighbours by
 * file position, not by declaration order.
 */
private fun createLoginWithEmailDescription(): StringResource = StringResource(
    "string:string_login_with_email_description", "string_login_with_email_description", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            904, 95
        )
    )
)

/**
 * 1152 + 55 = 1207, and string_no_instructor_found follows at 1208. This entry has the same length
 * as string_login_with_email at 1000, but the two are stored at different positions.
 */
private fun createLoginWithPhone(): StringResource = StringResource(
    "string:string_login_with_phone", "string_login_with_phone", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1152, 55
        )
    )
)

/**
 * The same layout holds for the phone pair. This description runs from 1056 to 1150, and
 * string_login_with_phone starts at 1152.
 */
private fun createLoginWithPhoneDescription(): StringResource = StringResource(
    "string:string_login_with_phone_description", "string_login_with_phone_description", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1056, 95
        )
    )
)

/**
 * 1208 + 62 = 1270. So bytes 1208 to 1269 are read, and string_otp starts at 1271.
 */
private fun createNoInstructorFound(): StringResource = StringResource(
    "string:string_no_instructor_found", "string_no_instructor_found", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1208, 62
        )
    )
)

/**
 * At 22 bytes this is the shortest range here. It runs from 1271 to 1292, since 1271 + 22 = 1293,
 * and the next entry starts at 1294.
 */
private fun createOtp(): StringResource = StringResource(
    "string:string_otp", "string_otp", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1271, 22
        )
    )
)

/**
 * 1294 + 35 = 1329, and string_phone_number starts at 1330. The holder for getPassword reaches
 * this builder through a lambda, not a function reference.
 */
private fun createPassword(): StringResource = StringResource(
    "string:string_password", "string_password", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1294, 35
        )
    )
)

/**
 * 1330 + 43 = 1373, so string_register_details begins at 1374.
 */
private fun createPhoneNumber(): StringResource = StringResource(
    "string:string_phone_number", "string_phone_number", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1330, 43
        )
    )
)

/**
 * 1374 + 95 = 1469, and the next entry starts at 1470. Three entries are 95 bytes long: this one
 * and the two login descriptions. A matching length is no sign of a matching position.
 */
private fun createRegisterDetails(): StringResource = StringResource(
    "string:string_register_details", "string_register_details", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1374, 95
        )
    )
)

/**
 * 1470 + 57 = 1527, and string_registration_form follows at 1528.
 */
private fun createRegisterTitle(): StringResource = StringResource(
    "string:string_register_title", "string_register_title", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1470, 57
        )
    )
)

/**
 * 1528 + 48 = 1576, and string_resend_screen starts at 1577.
 */
private fun createRegistrationForm(): StringResource = StringResource(
    "string:string_registration_form", "string_registration_form", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1528, 48
        )
    )
)

/**
 * 1577 + 52 = 1629, so the range covers 1577 to 1628, and string_retry begins at 1630.
 */
private fun createResendScreen(): StringResource = StringResource(
    "string:string_resend_screen", "string_resend_screen", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1577, 52
        )
    )
)

/**
 * 1630 + 28 = 1658. The next range in the file is the secure-your-account description, not the
 * title declared after this builder.
 */
private fun createRetry(): StringResource = StringResource(
    "string:string_retry", "string_retry", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1630, 28
        )
    )
)

/**
 * This builder is declared before its description but stored after it. 1802 + 62 = 1864, and
 * string_select_payment_method starts at 1865.
 */
private fun createSecureYourAccount(): StringResource = StringResource(
    "string:string_secure_your_account", "string_secure_your_account", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1802, 62
        )
    )
)

/**
 * This description sits before its title in the file. It spans 1659 to 1800, and 1659 + 142 =
 * 1801, one byte before string_secure_your_account at 1802.
 */
private fun createSecureYourAccountDescription(): StringResource = StringResource(
    "string:string_secure_your_account_description", "string_secure_your_account_description", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1659, 142
        )
    )
)

/**
 * 1865 + 64 = 1929, so string_sign_in starts at 1930.
 */
private fun createSelectPaymentMethod(): StringResource = StringResource(
    "string:string_select_payment_method", "string_select_payment_method", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1865, 64
        )
    )
)

/**
 * 1930 + 34 = 1964, and string_students follows at 1965.
 */
private fun createSignIn(): StringResource = StringResource(
    "string:string_sign_in", "string_sign_in", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1930, 34
        )
    )
)

/**
 * 1965 + 35 = 2000. Byte 2001 begins the 128-byte email-verification description, which sits ahead
 * of its title.
 */
private fun createStudents(): StringResource = StringResource(
    "string:string_students", "string_students", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            1965, 35
        )
    )
)

private fun createVerifyYourEmailAddress(): StringResource = StringResource(
    "string:string_verify_your_email_address", "string_verify_your_email_address", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            2130, 76
        )
    )
)

/**
 * Stored ahead of string_verify_your_email_address: 2001 + 128 = 2129, and the shorter key starts
 * at 2130.
 */
private fun createVerifyYourEmailAddressDescription(): StringResource = StringResource(
    "string:string_verify_your_email_address_description", "string_verify_your_email_address_description",
    setOf(
        ResourceItem(
            setOf(),
            "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr", 2001, 128
        )
    )
)

/**
 * This title follows its description in the file. 2335 + 71 = 2406, and string_welcome_to_company
 * starts at 2407.
 */
private fun createVerifyYourPhoneNumber(): StringResource = StringResource(
    "string:string_verify_your_phone_number", "string_verify_your_phone_number", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            2335, 71
        )
    )
)

/**
 * Stored ahead of string_verify_your_phone_number: 2207 + 127 = 2334, and the shorter key starts
 * at 2335.
 */
private fun createVerifyYourPhoneNumberDescription(): StringResource = StringResource(
    "string:string_verify_your_phone_number_description", "string_verify_your_phone_number_description",
    setOf(
        ResourceItem(
            setOf(),
            "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr", 2207, 127
        )
    )
)

/**
 * The range 2407 + 41 ends at byte 2447; string_view_more follows it at 2449.
 */
private fun createWelcomeToCompany(): StringResource = StringResource(
    "string:string_welcome_to_company", "string_welcome_to_company", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            2407, 41
        )
    )
)

/**
 * This is the highest offset in the table, the last line of the file. The range 2449 + 36 ends at
 * byte 2484, so the file must hold at least 2485 bytes for this read to succeed.
 */
private fun createViewMore(): StringResource = StringResource(
    "string:string_view_more", "string_view_more", setOf(
        ResourceItem(
            setOf(), "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
            2449, 36
        )
    )
)
