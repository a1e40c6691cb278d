/*
 * Routes the app between its top-level screens. MainNavigation first fetches a minimum version
 * from ApiClient and, if the installed build is too old, shows only the update screen. Otherwise
 * it picks a start key from UserPreferences, builds one back stack from it, and maps each key type
 * to its screen. Screens navigate by adding keys to or removing keys from that shared stack.
 * Authentication, onboarding and logout clear the stack first, so back cannot return past them.
 */
package com.example.naijawords

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.messaging.Push
import com.example.naijawords.network.ApiClient
import com.example.naijawords.ui.auth.AuthScreen
import com.example.naijawords.ui.common.UpdateRequiredScreen
import com.example.naijawords.ui.common.currentVersionCode
import com.example.naijawords.ui.daily.DailyChallengeScreen
import com.example.naijawords.ui.dictionary.DictionaryScreen
import com.example.naijawords.ui.friends.FriendRequestsScreen
import com.example.naijawords.ui.game.GameScreen
import com.example.naijawords.ui.leaderboard.LeaderboardScreen
import com.example.naijawords.ui.onboarding.OnboardingScreen
import com.example.naijawords.ui.online.BoardReviewScreen
import com.example.naijawords.ui.online.OnlineGameScreen
import com.example.naijawords.ui.reference.TileValuesScreen
import com.example.naijawords.ui.settings.SettingsScreen
import com.example.naijawords.ui.shell.MainShell
import com.example.naijawords.ui.tournament.TournamentDetailScreen
import com.example.naijawords.ui.tournament.TournamentsScreen

@Composable
fun MainNavigation() {
    // A build below the backend's minimum version only gets the update screen.
    // An unknown version code (0) is never blocked.
    val context = LocalContext.current
    // Starts at 0, so the first composition always passes the gate; when the fetched value
    // arrives, recomposition runs the check again.
    var minVersion by remember { mutableStateOf(0) }
    // The Unit key runs the fetch once while this composable stays in the composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { minVersion = ApiClient.minVersion() }
    // For example, with minVersion 12, a build with version code 11 falls in 1 until 12 and is
    // blocked, while version code 12 passes.
    if (minVersion > 0 && currentVersionCode(context) in 1 until minVersion) {
        UpdateRequiredScreen("https://downloads.example/app-release.apk")
        // Returning here skips the back stack and NavDisplay entirely, so no other screen can be
        // reached from a blocked build.
        return
    }

    // Login is checked before onboarding, so a logged-out user always starts at Auth even if
    // onboarding was finished earlier.
    val startKey: NavKey = when {
        !UserPreferences.loggedIn -> Auth
        !UserPreferences.onboardingDone -> Onboarding
        else -> Main
    }
    val backStack = rememberNavBackStack(startKey)

    val entryProvider = entryProvider {
        entry<Auth> {
            // The token is registered after authentication, and the cleared stack keeps back from
            // reaching Auth; a user who has already onboarded goes straight to Main.
            AuthScreen(onAuthenticated = {
                Push.registerToken()
                backStack.clear()
                backStack.add(if (UserPreferences.onboardingDone) Main else Onboarding)
            })
        }
        entry<Onboarding> {
            // The profile fields are saved before onboardingDone is set, then the locale is
            // applied and the stack is reset to Main alone.
            OnboardingScreen { name, emoji, lang, heritage ->
                UserPreferences.playerName = name
                UserPreferences.avatarEmoji = emoji
                UserPreferences.heritageMode = heritage
                UserPreferences.onboardingDone = true
                LocalizationManager.setLocale(lang)
                backStack.clear()
                backStack.add(Main)
            }
        }
        // MainShell pushes any key it is given on top of Main; logout clears the stored
        // preferences through UserPreferences.logout and leaves Auth as the only entry.
        entry<Main> {
            MainShell(
                onNavigate = { backStack.add(it) },
                onLogout = {
                    UserPreferences.logout()
                    backStack.clear()
                    backStack.add(Auth)
                },
            )
        }
        entry<Game> {
            GameScreen(
                onBack = { backStack.removeLastOrNull() },
            )
        }
        entry<TileValues> { TileValuesScreen(onBack = { backStack.removeLastOrNull() }) }
        // The room code travels inside the key, so the review screen needs no other shared state.
        entry<BoardReview> { key ->
            BoardReviewScreen(roomCode = key.roomCode, onBack = { backStack.removeLastOrNull() })
        }
        // Play again replaces this entry instead of stacking on it, and the new key carries only
        // mode and timing, so joinCode, noHints, botLevel and inviteFriendId revert to
        // OnlineGame's defaults.
        entry<OnlineGame> { key ->
            OnlineGameScreen(
                mode = key.mode,
                initialJoinCode = key.joinCode,
                onHome = { backStack.removeLastOrNull() },
                // A finished join is replayed against the bot; other modes replay as they were.
                onPlayAgain = {
                    val mode = if (key.mode == "join")
                        "bot" else key.mode
                    backStack.removeLastOrNull()
                    backStack.add(
                        OnlineGame(
                            mode = mode,
                            matchMinutes = key.matchMinutes, turnSeconds = key.turnSeconds,
                        ),
                    )
                },
                noHints = key.noHints,
                botLevel = key.botLevel,
                inviteFriendId = key.inviteFriendId,
                matchMinutes = key.matchMinutes,
                turnSeconds = key.turnSeconds,
            )
        }
        // The daily game is pushed above the challenge screen, so leaving the game returns here.
        entry<DailyChallenge> {
            DailyChallengeScreen(
                onHome = { backStack.removeLastOrNull() },
                onPlay = { backStack.add(OnlineGame(mode = "daily")) },
            )
        }
        entry<Leaderboard> {
            LeaderboardScreen(onHome = { backStack.removeLastOrNull() })
        }
        entry<FriendRequests> {
            FriendRequestsScreen(onBack = { backStack.removeLastOrNull() })
        }
        entry<Dictionary> {
            DictionaryScreen(onBack = { backStack.removeLastOrNull() })
        }
        entry<Settings> {
            SettingsScreen(onBack = { backStack.removeLastOrNull() })
        }
        // Each opened tournament is pushed as its own TournamentView keyed by id.
        entry<Tournaments> {
            TournamentsScreen(
                onBack = { backStack.removeLastOrNull() },
                onOpen = { id -> backStack.add(TournamentView(id)) },
            )
        }
        // The match's OnlineGame sits above this detail screen, so its onHome pop lands back on
        // the tournament.
        entry<TournamentView> { key ->
            TournamentDetailScreen(
                tournamentId = key.id,
                onBack = { backStack.removeLastOrNull() },
                // A match is played through the online flow as a join by room code.
                onPlayMatch = { code ->
                    backStack.add(
                        OnlineGame(
                            mode = "join",
                            joinCode = code,
                        ),
                    )
                },
            )
        }
    }

    // System back pops the top key, the same action as each screen's own back callback.
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider,
    )
}
