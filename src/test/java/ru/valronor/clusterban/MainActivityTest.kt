package ru.valronor.clusterban

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import ru.valronor.clusterban.blocker.BlockResult
import ru.valronor.clusterban.blocker.BlockStore
import ru.valronor.clusterban.blocker.BlockerState
import ru.valronor.clusterban.blocker.ClusterBlocker
import ru.valronor.clusterban.model.Cluster
import ru.valronor.clusterban.ui.App
import ru.valronor.clusterban.vpn.ClusterVpnService

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun switchOf(name: String) = compose.onNode(isToggleable() and hasParent(hasText(name)))

    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    private fun stoppedService() = shadowOf(app).nextStoppedService?.component?.className

    /** The README's start command runs this test alone and reads the printed tree. */
    @Test
    fun opensTheClusterScreen() {
        for (i in 0..3) {
            compose.onNodeWithText("RU C$i").assertIsDisplayed()
            compose.onNodeWithText("login$i.tanksblitz.ru:20016").assertIsDisplayed()
        }
        compose.onNodeWithContentDescription(app.getString(R.string.action_refresh)).assertIsDisplayed()
        compose.onNodeWithText("Блокировка работает через локальный VPN без использования root.").assertIsDisplayed()
        assertEquals(
            Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single(),
        )
        println(compose.onRoot().printToString())
    }

    @Test
    fun blockingWithConsentSavesTheIdAndStartsTheFilter() {
        ShadowVpnService.setPrepareResult(null)
        switchOf("RU C1").performClick()
        switchOf("RU C1").assertIsOn()
        assertEquals(setOf(1), BlockStore(app).blockedClusterIds)
        assertEquals(ClusterVpnService::class.java.name, startedService())
    }

    @Test
    fun blockingWithoutConsentAsksForItAndStartsOnlyOnOk() {
        ShadowVpnService.setPrepareResult(Intent("test.VPN_CONSENT"))
        val activity = shadowOf(compose.activity)

        switchOf("RU C1").performClick()
        compose.waitForIdle()
        var request = activity.nextStartedActivityForResult
        assertEquals("test.VPN_CONSENT", request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        assertNull(startedService())
        compose.onNodeWithText(
            "Разрешите VPN, чтобы блокировка заработала. Он локальный — трафик никуда не отправляется.",
        ).assertIsDisplayed()

        switchOf("RU C2").performClick()
        compose.waitForIdle()
        request = activity.nextStartedActivityForResult
        activity.receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(setOf(1, 2), BlockStore(app).blockedClusterIds)
        assertEquals(ClusterVpnService::class.java.name, startedService())
    }

    @Test
    fun unblockingTheLastClusterOrAllStopsTheFilter() {
        ShadowVpnService.setPrepareResult(null)
        switchOf("RU C0").performClick()
        switchOf("RU C2").performClick()
        switchOf("RU C0").performClick()
        switchOf("RU C0").assertIsOff()
        assertEquals(setOf(2), BlockStore(app).blockedClusterIds)
        assertNull(stoppedService())

        switchOf("RU C2").performClick()
        assertEquals(emptySet<Int>(), BlockStore(app).blockedClusterIds)
        assertEquals(ClusterVpnService::class.java.name, stoppedService())

        switchOf("RU C1").performClick()
        switchOf("RU C3").performClick()
        compose.onNodeWithText("Снять все блокировки").performClick()
        switchOf("RU C1").assertIsOff()
        assertEquals(emptySet<Int>(), BlockStore(app).blockedClusterIds)
        assertEquals(ClusterVpnService::class.java.name, stoppedService())
    }

    @Test
    fun refreshShowsABlockSavedElsewhere() {
        BlockStore(app).blockedClusterIds = setOf(3)
        switchOf("RU C3").assertIsOff()
        compose.onNodeWithContentDescription(app.getString(R.string.action_refresh)).performClick()
        switchOf("RU C3").assertIsOn()
    }

    @Test
    fun modsChannelButtonOpensTheChannel() {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Лучшие моды от SampleMods"))
        compose.onNodeWithText("Лучшие моды от SampleMods").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://t.me/SampleMods", started.dataString)
    }

    /** A blocker of the test's own, answering each toggle with the next of [results]. */
    private class ScriptedBlocker(vararg results: BlockResult) : ClusterBlocker {
        private val results = ArrayDeque(results.toList())
        var refreshes = 0
        override val state = MutableStateFlow(BlockerState(capabilityNote = "Тестовый блокировщик"))
        override suspend fun refresh() {
            refreshes++
        }
        override suspend fun setBlocked(cluster: Cluster, blocked: Boolean) = results.removeFirst()
        override suspend fun unblockAll() = BlockResult.Success
    }

    @Test
    fun appShowsABlockersMessagesInADialog() {
        val blocker = ScriptedBlocker(BlockResult.Error("Сбой фильтра"), BlockResult.NeedsElevation("Нужен доступ"))
        compose.activity.setContent { App(blocker = blocker, scope = rememberCoroutineScope()) }

        switchOf("RU C0").performClick()
        compose.onNodeWithText("Ошибка").assertIsDisplayed()
        compose.onNodeWithText("Сбой фильтра").assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.dialog_action_close)).performClick()
        compose.onNodeWithText("Ошибка").assertDoesNotExist()

        switchOf("RU C0").performClick()
        compose.onNodeWithText("Нужны права администратора").assertIsDisplayed()
        compose.onNodeWithText("Нужен доступ").assertIsDisplayed()
    }

    @Test
    fun appTakesAGivenTopBarAndHandsItTheRefresh() {
        val blocker = ScriptedBlocker()
        compose.activity.setContent {
            App(blocker = blocker, scope = rememberCoroutineScope(), topBar = { onRefresh ->
                TextButton(onClick = onRefresh) { Text("Своя панель") }
            })
        }
        compose.onNodeWithContentDescription(app.getString(R.string.action_refresh)).assertDoesNotExist()
        compose.waitForIdle()
        val before = blocker.refreshes
        compose.onNodeWithText("Своя панель").performClick()
        assertEquals(before + 1, blocker.refreshes)
    }
}
