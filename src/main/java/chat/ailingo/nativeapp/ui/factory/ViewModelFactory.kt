/*
 * Builds the app's screen view models for the lifecycle ViewModelProvider and wires each one to
 * the repositories and token manager held by ServiceLocator. The provider passes the requested
 * class to create. A when chain compares that class by identity against the known view model
 * classes and calls the matching constructor. Dependencies are read from ServiceLocator when each
 * view model is created, so ServiceLocator must be ready before any screen asks for its view
 * model. The factory holds no state of its own.
 */
package chat.ailingo.nativeapp.ui.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.screens.auth.LoginViewModel
import chat.ailingo.nativeapp.ui.screens.auth.RegisterViewModel
import chat.ailingo.nativeapp.ui.screens.auth.SplashViewModel
import chat.ailingo.nativeapp.ui.screens.chunks.ChunksViewModel
import chat.ailingo.nativeapp.ui.screens.coach.CoachViewModel
import chat.ailingo.nativeapp.ui.screens.conversation.TalkViewModel
import chat.ailingo.nativeapp.ui.screens.dashboard.DashboardViewModel
import chat.ailingo.nativeapp.ui.screens.flashcards.FlashcardsViewModel
import chat.ailingo.nativeapp.ui.screens.hsk.HskViewModel
import chat.ailingo.nativeapp.ui.screens.lessons.LessonDetailViewModel
import chat.ailingo.nativeapp.ui.screens.lessons.LessonsListViewModel
import chat.ailingo.nativeapp.ui.screens.listening.ListeningViewModel
import chat.ailingo.nativeapp.ui.screens.profile.ProfileViewModel
import chat.ailingo.nativeapp.ui.screens.reading.ReadingDetailViewModel
import chat.ailingo.nativeapp.ui.screens.reading.ReadingViewModel
import chat.ailingo.nativeapp.ui.screens.settings.SettingsViewModel
import chat.ailingo.nativeapp.ui.screens.speaking.SpeakTestViewModel
import chat.ailingo.nativeapp.ui.screens.tones.SoundLabViewModel

/**
 * The cast to T in each branch cannot fail at runtime, because a branch only runs when modelClass
 * is exactly that view model's class. That is why the unchecked-cast warning is suppressed.
 */
@Suppress("UNCHECKED_CAST")
class ViewModelFactory : ViewModelProvider.Factory {
    /**
     * Matching uses === on Class objects, so only the exact listed class matches. A subclass, or a
     * class that is not listed, falls through to the else branch and throws
     * IllegalArgumentException naming that class. To support a new view model, add a branch here
     * with its constructor arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass === SplashViewModel::class.java ->
            SplashViewModel(ServiceLocator.tokenManager, ServiceLocator.authRepository) as T
        modelClass === LoginViewModel::class.java ->
            LoginViewModel(ServiceLocator.authRepository, ServiceLocator.tokenManager) as T
        modelClass === RegisterViewModel::class.java ->
            RegisterViewModel(ServiceLocator.authRepository, ServiceLocator.tokenManager) as T
        modelClass === DashboardViewModel::class.java ->
            DashboardViewModel(ServiceLocator.coreRepository, ServiceLocator.authRepository) as T
        modelClass === LessonsListViewModel::class.java ->
            LessonsListViewModel(ServiceLocator.lessonsRepository) as T
        modelClass === LessonDetailViewModel::class.java ->
            LessonDetailViewModel(ServiceLocator.lessonsRepository) as T
        modelClass === FlashcardsViewModel::class.java ->
            FlashcardsViewModel(ServiceLocator.flashcardsRepository, ServiceLocator.tokenManager) as T
        modelClass === TalkViewModel::class.java ->
            TalkViewModel(ServiceLocator.conversationRepository, ServiceLocator.tokenManager) as T
        modelClass === ProfileViewModel::class.java ->
            ProfileViewModel(ServiceLocator.coreRepository, ServiceLocator.tokenManager) as T
        modelClass === SettingsViewModel::class.java ->
            SettingsViewModel(ServiceLocator.coreRepository, ServiceLocator.tokenManager) as T
        modelClass === ReadingViewModel::class.java ->
            ReadingViewModel(ServiceLocator.coreRepository) as T
        modelClass === ReadingDetailViewModel::class.java ->
            ReadingDetailViewModel(ServiceLocator.coreRepository, ServiceLocator.conversationRepository, ServiceLocator.lessonsRepository) as T
        modelClass === ChunksViewModel::class.java ->
            ChunksViewModel(ServiceLocator.chunksRepository, ServiceLocator.conversationRepository, ServiceLocator.lessonsRepository) as T
        // This view model and SoundLabViewModel take no constructor arguments, so they need
        // nothing from ServiceLocator.
        modelClass === SpeakTestViewModel::class.java ->
            SpeakTestViewModel() as T
        modelClass === ListeningViewModel::class.java ->
            ListeningViewModel(ServiceLocator.coreRepository) as T
        modelClass === CoachViewModel::class.java ->
            CoachViewModel(ServiceLocator.coreRepository) as T
        modelClass === HskViewModel::class.java ->
            HskViewModel(ServiceLocator.coreRepository) as T
        // This is the last registered class; any class that reaches the else below has no branch
        // in this chain.
        modelClass === SoundLabViewModel::class.java ->
            SoundLabViewModel() as T
        else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
    }
}
