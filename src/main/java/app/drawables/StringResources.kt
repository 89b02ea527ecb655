/*
 * Supplies Compose StringResource descriptors for UI text held in one shared values file, where
 * each text is addressed by a start position and a length. Every string repeats one pattern: a
 * private Lazy field, and a private builder that the field runs once on its first read. Each
 * builder passes the key twice, first with a "string:" prefix as the resource id and then bare.
 * Only the key and the two numbers differ between builders. Public accessors, grouped after all
 * the fields, return the fields' values and may be called in any order.
 */
package app.drawables

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Each string has one lazily built entry, and all entries point into the same
 * strings.commonMain.cvr file. Each set holds a single entry, and every entry passes an empty set
 * first. Ordered by their first number, the pairs form an unbroken chain: each first number is the
 * previous first plus the previous second plus one. For example, 10 + 59 + 1 = 70. The chain runs
 * from 10 up to 2449 + 36 = 2485. Editing any one pair shifts every later pair, so they change
 * together.
 */
internal object StringResources {

    /**
     * Position 10 is the lowest start in the chain, and no entry here refers to anything before
     * it. This entry covers 10 through 68.
     */
    private val availableInAppLazy: Lazy<StringResource> = lazy { buildAvailableInApp() }
    /**
     * Constructs the descriptor without reading the file. The text is fetched later by whichever
     * Compose resource call receives the returned StringResource.
     */
    private fun buildAvailableInApp(): StringResource = StringResource(
        "string:string_available_in_app",
        "string_available_in_app",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                10L,
                59L,
            ),
        ),
    )
    /**
     * Covers 70 through 111. Position 112 is the single gap the +1 leaves before continue starts
     * at 113.
     */
    private val companyDescriptionLazy: Lazy<StringResource> = lazy { buildCompanyDescription() }
    private fun buildCompanyDescription(): StringResource = StringResource(
        "string:string_company_description",
        "string_company_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                70L,
                42L,
            ),
        ),
    )
    /**
     * 113 = 70 + 42 + 1. Lengthening companyDescription by 5 would move this start to 118 and push
     * every later start by the same 5.
     */
    private val continueLazy: Lazy<StringResource> = lazy { buildContinue() }
    private fun buildContinue(): StringResource = StringResource(
        "string:string_continue",
        "string_continue",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                113L,
                35L,
            ),
        ),
    )
    /**
     * Declared before coursesBy, yet its text sits after it: 207 = 149 + 57 + 1. Source order here
     * does not follow position order, so walk the chain by the numbers.
     */
    private val coursesLazy: Lazy<StringResource> = lazy { buildCourses() }
    private fun buildCourses(): StringResource = StringResource(
        "string:string_courses",
        "string_courses",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                207L,
                34L,
            ),
        ),
    )
    /**
     * 149 = 113 + 35 + 1, right after continue. The same pattern recurs below: where one key is
     * another key plus a suffix, as with courses and courses_by, the longer key holds the earlier
     * position.
     */
    private val coursesByLazy: Lazy<StringResource> = lazy { buildCoursesBy() }
    private fun buildCoursesBy(): StringResource = StringResource(
        "string:string_courses_by",
        "string_courses_by",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                149L,
                57L,
            ),
        ),
    )
    /**
     * Resumes after courses, not coursesBy: 242 = 207 + 34 + 1. It covers 242 through 297.
     */
    private val createAnAccountLazy: Lazy<StringResource> = lazy { buildCreateAnAccount() }
    private fun buildCreateAnAccount(): StringResource = StringResource(
        "string:string_create_an_account",
        "string_create_an_account",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                242L,
                56L,
            ),
        ),
    )
    /**
     * 299 = 242 + 56 + 1, and it covers 299 through 348.
     */
    private val createPasswordLazy: Lazy<StringResource> = lazy { buildCreatePassword() }
    private fun buildCreatePassword(): StringResource = StringResource(
        "string:string_create_password",
        "string_create_password",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                299L,
                50L,
            ),
        ),
    )
    /**
     * 350 = 299 + 50 + 1, and it covers 350 through 422.
     */
    private val dontHaveAccountQuestionLazy: Lazy<StringResource> =
        lazy { buildDontHaveAccountQuestion() }
    private fun buildDontHaveAccountQuestion(): StringResource = StringResource(
        "string:string_dont_have_account_question",
        "string_dont_have_account_question",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                350L,
                73L,
            ),
        ),
    )
    /**
     * 424 = 350 + 73 + 1. Its length of 28 means the next start lands at 453.
     */
    private val emailLazy: Lazy<StringResource> = lazy { buildEmail() }
    private fun buildEmail(): StringResource = StringResource(
        "string:string_email",
        "string_email",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                424L,
                28L,
            ),
        ),
    )
    /**
     * 453 = 424 + 28 + 1, and it covers 453 through 515.
     */
    private val forgotPasswordQuestionLazy: Lazy<StringResource> =
        lazy { buildForgotPasswordQuestion() }
    private fun buildForgotPasswordQuestion(): StringResource = StringResource(
        "string:string_forgot_password_question",
        "string_forgot_password_question",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                453L,
                63L,
            ),
        ),
    )
    /**
     * 517 = 453 + 63 + 1. The two keys share the forgot_password prefix, but neither extends the
     * other, so this one follows in source order.
     */
    private val forgotPasswordTitleQuestionLazy: Lazy<StringResource> =
        lazy { buildForgotPasswordTitleQuestion() }
    private fun buildForgotPasswordTitleQuestion(): StringResource = StringResource(
        "string:string_forgot_password_title_question",
        "string_forgot_password_title_question",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                517L,
                69L,
            ),
        ),
    )
    /**
     * 587 = 517 + 69 + 1. Its length of 129 covers 587 through 715.
     */
    private val forgotPasswordWithEmailDescriptionLazy: Lazy<StringResource> =
        lazy { buildForgotPasswordWithEmailDescription() }
    private fun buildForgotPasswordWithEmailDescription(): StringResource = StringResource(
        "string:string_forgot_password_with_email_description",
        "string_forgot_password_with_email_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                587L,
                129L,
            ),
        ),
    )
    /**
     * 717 = 587 + 129 + 1. Its length of 149 is the largest in this object, and it ends at 865.
     */
    private val forgotPasswordWithPhoneDescriptionLazy: Lazy<StringResource> =
        lazy { buildForgotPasswordWithPhoneDescription() }
    private fun buildForgotPasswordWithPhoneDescription(): StringResource = StringResource(
        "string:string_forgot_password_with_phone_description",
        "string_forgot_password_with_phone_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                717L,
                149L,
            ),
        ),
    )
    /**
     * 867 = 717 + 149 + 1. The entry after it in the chain is loginWithEmailDescription, not
     * loginWithEmail.
     */
    private val fullNameLazy: Lazy<StringResource> = lazy { buildFullName() }
    private fun buildFullName(): StringResource = StringResource(
        "string:string_full_name",
        "string_full_name",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                867L,
                36L,
            ),
        ),
    )
    /**
     * 1000 = 904 + 95 + 1. It sits after its own description entry, even though that entry is
     * declared below it.
     */
    private val loginWithEmailLazy: Lazy<StringResource> = lazy { buildLoginWithEmail() }
    private fun buildLoginWithEmail(): StringResource = StringResource(
        "string:string_login_with_email",
        "string_login_with_email",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1000L,
                55L,
            ),
        ),
    )
    /**
     * 904 = 867 + 36 + 1, directly after fullName. Here the longer key,
     * login_with_email_description, comes first in the chain.
     */
    private val loginWithEmailDescriptionLazy: Lazy<StringResource> =
        lazy { buildLoginWithEmailDescription() }
    private fun buildLoginWithEmailDescription(): StringResource = StringResource(
        "string:string_login_with_email_description",
        "string_login_with_email_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                904L,
                95L,
            ),
        ),
    )
    /**
     * 1152 = 1056 + 95 + 1, again placed after its description entry.
     */
    private val loginWithPhoneLazy: Lazy<StringResource> = lazy { buildLoginWithPhone() }
    private fun buildLoginWithPhone(): StringResource = StringResource(
        "string:string_login_with_phone",
        "string_login_with_phone",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1152L,
                55L,
            ),
        ),
    )
    /**
     * 1056 = 1000 + 55 + 1, following loginWithEmail. Its length of 95 equals that of
     * loginWithEmailDescription.
     */
    private val loginWithPhoneDescriptionLazy: Lazy<StringResource> =
        lazy { buildLoginWithPhoneDescription() }
    private fun buildLoginWithPhoneDescription(): StringResource = StringResource(
        "string:string_login_with_phone_description",
        "string_login_with_phone_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1056L,
                95L,
            ),
        ),
    )
    /**
     * 1208 = 1152 + 55 + 1. From here through retry, positions follow source order.
     */
    private val noInstructorFoundLazy: Lazy<StringResource> = lazy { buildNoInstructorFound() }
    private fun buildNoInstructorFound(): StringResource = StringResource(
        "string:string_no_instructor_found",
        "string_no_instructor_found",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1208L,
                62L,
            ),
        ),
    )
    /**
     * 1271 = 1208 + 62 + 1. Its length of 22 is the smallest here, covering 1271 through 1292.
     */
    private val otpLazy: Lazy<StringResource> = lazy { buildOtp() }
    private fun buildOtp(): StringResource = StringResource(
        "string:string_otp",
        "string_otp",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1271L,
                22L,
            ),
        ),
    )
    /**
     * 1294 = 1271 + 22 + 1.
     */
    private val passwordLazy: Lazy<StringResource> = lazy { buildPassword() }
    private fun buildPassword(): StringResource = StringResource(
        "string:string_password",
        "string_password",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1294L,
                35L,
            ),
        ),
    )
    /**
     * 1330 = 1294 + 35 + 1.
     */
    private val phoneNumberLazy: Lazy<StringResource> = lazy { buildPhoneNumber() }
    private fun buildPhoneNumber(): StringResource = StringResource(
        "string:string_phone_number",
        "string_phone_number",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1330L,
                43L,
            ),
        ),
    )
    /**
     * 1374 = 1330 + 43 + 1, and it covers 1374 through 1468.
     */
    private val registerDetailsLazy: Lazy<StringResource> = lazy { buildRegisterDetails() }
    private fun buildRegisterDetails(): StringResource = StringResource(
        "string:string_register_details",
        "string_register_details",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1374L,
                95L,
            ),
        ),
    )
    /**
     * 1470 = 1374 + 95 + 1.
     */
    private val registerTitleLazy: Lazy<StringResource> = lazy { buildRegisterTitle() }
    private fun buildRegisterTitle(): StringResource = StringResource(
        "string:string_register_title",
        "string_register_title",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1470L,
                57L,
            ),
        ),
    )
    /**
     * 1528 = 1470 + 57 + 1.
     */
    private val registrationFormLazy: Lazy<StringResource> = lazy { buildRegistrationForm() }
    private fun buildRegistrationForm(): StringResource = StringResource(
        "string:string_registration_form",
        "string_registration_form",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1528L,
                48L,
            ),
        ),
    )
    /**
     * 1577 = 1528 + 48 + 1.
     */
    private val resendScreenLazy: Lazy<StringResource> = lazy { buildResendScreen() }
    private fun buildResendScreen(): StringResource = StringResource(
        "string:string_resend_screen",
        "string_resend_screen",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1577L,
                52L,
            ),
        ),
    )
    /**
     * 1630 = 1577 + 52 + 1. It is the last entry in source order before the chain jumps to the
     * description declared below the next field.
     */
    private val retryLazy: Lazy<StringResource> = lazy { buildRetry() }
    private fun buildRetry(): StringResource = StringResource(
        "string:string_retry",
        "string_retry",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1630L,
                28L,
            ),
        ),
    )
    /**
     * 1802 = 1659 + 142 + 1. It comes after its description entry, which is declared just below
     * it.
     */
    private val secureYourAccountLazy: Lazy<StringResource> = lazy { buildSecureYourAccount() }
    private fun buildSecureYourAccount(): StringResource = StringResource(
        "string:string_secure_your_account",
        "string_secure_your_account",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1802L,
                62L,
            ),
        ),
    )
    /**
     * 1659 = 1630 + 28 + 1, straight after retry. Its length of 142 runs through 1800.
     */
    private val secureYourAccountDescriptionLazy: Lazy<StringResource> =
        lazy { buildSecureYourAccountDescription() }
    private fun buildSecureYourAccountDescription(): StringResource = StringResource(
        "string:string_secure_your_account_description",
        "string_secure_your_account_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1659L,
                142L,
            ),
        ),
    )
    /**
     * 1865 = 1802 + 62 + 1, resuming after secureYourAccount.
     */
    private val selectPaymentMethodLazy: Lazy<StringResource> = lazy { buildSelectPaymentMethod() }
    private fun buildSelectPaymentMethod(): StringResource = StringResource(
        "string:string_select_payment_method",
        "string_select_payment_method",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1865L,
                64L,
            ),
        ),
    )
    /**
     * 1930 = 1865 + 64 + 1.
     */
    private val signInLazy: Lazy<StringResource> = lazy { buildSignIn() }
    private fun buildSignIn(): StringResource = StringResource(
        "string:string_sign_in",
        "string_sign_in",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1930L,
                34L,
            ),
        ),
    )
    /**
     * 1965 = 1930 + 34 + 1. The next start in the chain, 2001, belongs to
     * verifyYourEmailAddressDescription.
     */
    private val studentsLazy: Lazy<StringResource> = lazy { buildStudents() }
    private fun buildStudents(): StringResource = StringResource(
        "string:string_students",
        "string_students",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                1965L,
                35L,
            ),
        ),
    )
    /**
     * 2130 = 2001 + 128 + 1, after its description entry.
     */
    private val verifyYourEmailAddressLazy: Lazy<StringResource> =
        lazy { buildVerifyYourEmailAddress() }
    private fun buildVerifyYourEmailAddress(): StringResource = StringResource(
        "string:string_verify_your_email_address",
        "string_verify_your_email_address",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2130L,
                76L,
            ),
        ),
    )
    /**
     * 2001 = 1965 + 35 + 1, directly after students. It covers 2001 through 2128.
     */
    private val verifyYourEmailAddressDescriptionLazy: Lazy<StringResource> =
        lazy { buildVerifyYourEmailAddressDescription() }
    private fun buildVerifyYourEmailAddressDescription(): StringResource = StringResource(
        "string:string_verify_your_email_address_description",
        "string_verify_your_email_address_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2001L,
                128L,
            ),
        ),
    )
    /**
     * 2335 = 2207 + 127 + 1, after its description entry.
     */
    private val verifyYourPhoneNumberLazy: Lazy<StringResource> =
        lazy { buildVerifyYourPhoneNumber() }
    private fun buildVerifyYourPhoneNumber(): StringResource = StringResource(
        "string:string_verify_your_phone_number",
        "string_verify_your_phone_number",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2335L,
                71L,
            ),
        ),
    )
    /**
     * 2207 = 2130 + 76 + 1, following verifyYourEmailAddress.
     */
    private val verifyYourPhoneNumberDescriptionLazy: Lazy<StringResource> =
        lazy { buildVerifyYourPhoneNumberDescription() }
    private fun buildVerifyYourPhoneNumberDescription(): StringResource = StringResource(
        "string:string_verify_your_phone_number_description",
        "string_verify_your_phone_number_description",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2207L,
                127L,
            ),
        ),
    )
    /**
     * 2407 = 2335 + 71 + 1, following verifyYourPhoneNumber. It covers 2407 through 2447.
     */
    private val welcomeToCompanyLazy: Lazy<StringResource> = lazy { buildWelcomeToCompany() }
    private fun buildWelcomeToCompany(): StringResource = StringResource(
        "string:string_welcome_to_company",
        "string_welcome_to_company",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2407L,
                41L,
            ),
        ),
    )
    /**
     * 2449 = 2407 + 41 + 1, following welcomeToCompany; the last line of the file.
     */
    private val viewMoreLazy: Lazy<StringResource> = lazy { buildViewMore() }
    /**
     * No entry follows this one. A string added after it would start at 2449 + 36 + 1 = 2486 and
     * would extend the chain without shifting any existing pair.
     */
    private fun buildViewMore(): StringResource = StringResource(
        "string:string_view_more",
        "string_view_more",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/values/strings.commonMain.cvr",
                2449L,
                36L,
            ),
        ),
    )

    /**
     * Returns the instance held by availableInAppLazy. Kotlin's default lazy is synchronized, so
     * concurrent first calls still run the builder once, and every caller gets the same object.
     */
    fun availableInApp(stringType: ResourceReader.StringType): StringResource {
        return availableInAppLazy.value
    }

    fun companyDescription(stringType: ResourceReader.StringType): StringResource {
        return companyDescriptionLazy.value
    }

    /**
     * Named continueString because continue is a hard keyword in Kotlin and cannot name a function
     * without backticks. The key it resolves is still string_continue.
     */
    fun continueString(stringType: ResourceReader.StringType): StringResource {
        return continueLazy.value
    }

    /**
     * Returns the entry at 207. coursesBy, just below, returns the one at 149, so the two are easy
     * to confuse by name.
     */
    fun courses(stringType: ResourceReader.StringType): StringResource {
        return coursesLazy.value
    }

    fun coursesBy(stringType: ResourceReader.StringType): StringResource {
        return coursesByLazy.value
    }

    fun createAnAccount(stringType: ResourceReader.StringType): StringResource {
        return createAnAccountLazy.value
    }

    fun createPassword(stringType: ResourceReader.StringType): StringResource {
        return createPasswordLazy.value
    }

    fun dontHaveAccountQuestion(stringType: ResourceReader.StringType): StringResource {
        return dontHaveAccountQuestionLazy.value
    }

    fun email(stringType: ResourceReader.StringType): StringResource {
        return emailLazy.value
    }

    fun forgotPasswordQuestion(stringType: ResourceReader.StringType): StringResource {
        return forgotPasswordQuestionLazy.value
    }

    fun forgotPasswordTitleQuestion(stringType: ResourceReader.StringType): StringResource {
        return forgotPasswordTitleQuestionLazy.value
    }

    fun forgotPasswordWithPhoneDescription(stringType: ResourceReader.StringType): StringResource {
        return forgotPasswordWithPhoneDescriptionLazy.value
    }

    fun fullName(stringType: ResourceReader.StringType): StringResource {
        return fullNameLazy.value
    }

    /**
     * Returns the entry at 1152, not loginWithPhoneDescription's entry at 1056.
     */
    fun loginWithPhone(stringType: ResourceReader.StringType): StringResource {
        return loginWithPhoneLazy.value
    }

    fun loginWithPhoneDescription(stringType: ResourceReader.StringType): StringResource {
        return loginWithPhoneDescriptionLazy.value
    }

    fun noInstructorFound(stringType: ResourceReader.StringType): StringResource {
        return noInstructorFoundLazy.value
    }

    fun otp(stringType: ResourceReader.StringType): StringResource {
        return otpLazy.value
    }

    fun password(stringType: ResourceReader.StringType): StringResource {
        return passwordLazy.value
    }

    fun phoneNumber(stringType: ResourceReader.StringType): StringResource {
        return phoneNumberLazy.value
    }

    fun registerDetails(stringType: ResourceReader.StringType): StringResource {
        return registerDetailsLazy.value
    }

    fun registerTitle(stringType: ResourceReader.StringType): StringResource {
        return registerTitleLazy.value
    }

    fun registrationForm(stringType: ResourceReader.StringType): StringResource {
        return registrationFormLazy.value
    }

    fun resendScreen(stringType: ResourceReader.StringType): StringResource {
        return resendScreenLazy.value
    }

    fun retry(stringType: ResourceReader.StringType): StringResource {
        return retryLazy.value
    }

    /**
     * Returns the entry at 1802. Its description is a separate entry, returned by the next
     * accessor.
     */
    fun secureYourAccount(stringType: ResourceReader.StringType): StringResource {
        return secureYourAccountLazy.value
    }

    fun secureYourAccountDescription(stringType: ResourceReader.StringType): StringResource {
        return secureYourAccountDescriptionLazy.value
    }

    fun selectPaymentMethod(stringType: ResourceReader.StringType): StringResource {
        return selectPaymentMethodLazy.value
    }

    fun signIn(stringType: ResourceReader.StringType): StringResource {
        return signInLazy.value
    }

    fun students(stringType: ResourceReader.StringType): StringResource {
        return studentsLazy.value
    }

    fun verifyYourPhoneNumber(stringType: ResourceReader.StringType): StringResource {
        return verifyYourPhoneNumberLazy.value
    }

    fun verifyYourPhoneNumberDescription(stringType: ResourceReader.StringType): StringResource {
        return verifyYourPhoneNumberDescriptionLazy.value
    }

    fun welcomeToCompany(stringType: ResourceReader.StringType): StringResource {
        return welcomeToCompanyLazy.value
    }

    /**
     * Returns the entry that closes the chain, starting at 2449, through the same lazy pattern as
     * every accessor above.
     */
    fun viewMore(stringType: ResourceReader.StringType): StringResource {
        return viewMoreLazy.value
    }


}
