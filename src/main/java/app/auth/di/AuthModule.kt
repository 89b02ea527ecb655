package app.auth.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import auth.createpassword.CreatePasswordViewModel
import auth.login.LoginViewModel
import auth.otp.OtpViewModel
import auth.signup.SignUpViewModel
import com.selvario.auth.navigation.CreatePassword
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.auth.navigation.OTP
import forgotpassword.ForgotPasswordViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The sign-in screens' view models (needs networkModule for AuthApi). Those opened with route
 * values read them from the back-stack entry's SavedStateHandle.
 */
val authModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { SignUpViewModel() }
    viewModel { CreatePasswordViewModel(get(), get<SavedStateHandle>().toRoute<CreatePassword>()) }
    viewModel { OtpViewModel(get(), get<SavedStateHandle>().toRoute<OTP>()) }
    viewModel { ForgotPasswordViewModel(get<SavedStateHandle>().toRoute<ForgotPassword>()) }
}
