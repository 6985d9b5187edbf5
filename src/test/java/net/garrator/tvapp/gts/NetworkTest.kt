/*
 * Robolectric tests that run the real Koin network graph against the server provided by
 * StubServerRule. They cover episode and video fetching into PlayerViewModel, the headers and body
 * of play-log PATCH requests, and how server error codes and a 204 reply reach the callbacks. They
 * also cover the generated Moshi adapters' required and optional fields. Play-log requests
 * complete asynchronously, so each step hands waitFor a condition on recorded requests or
 * callbacks before asserting.
 */
package net.garrator.tvapp.gts

import app.player.async.GetEpisodesJob
import app.player.async.PlayerViewModel
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.model.PlayLogParams
import net.garrator.tvapp.gts.model.Video
import network.api.ApiClientHolder
import network.api.ApiResult
import network.api.RemoteApi
import player.repository.PlayerRepository
import player.repository.patchPlayLog
import retrofit2.Response
import network.api.HeaderInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule val stub = StubServerRule()

    /**
     * A getter, so each use looks up the current global Koin context instead of capturing one when
     * the test object is built.
     */
    private val koin get() = GlobalContext.get()

    /**
     * fetchVideo only starts the request, and the result arrives later in playerState. The
     * condition is therefore a Success, and an Error state never satisfies it.
     */
    private fun fetchVideo(viewModel: PlayerViewModel, episodeId: Int): Video {
        viewModel.fetchVideo(episodeId)
        waitFor { viewModel.playerState.value is ApiResult.Success }
        return viewModel.playerState.value.data!!
    }

    @Test fun episodesAndVideoReachTheViewModel() {
        val viewModel = koin.get<PlayerViewModel>()
        // GetEpisodesJob is invoked directly inside runBlocking, so the episodes are in the view
        // model once it returns.
        runBlocking { GetEpisodesJob(viewModel, 1)() }
        val episodes = viewModel.episodes.value.data!!
        assertEquals(listOf(101, 102, 103), episodes.results.map { it.id })
        assertNull(episodes.results[0].accessType)
        // The first GET must ask for item_id=1 with limit=1000 after the list/ segment.
        assertEquals("?item_id=1&limit=1000", stub.requests("GET")[0].path.substringAfter("list/"))

        // No grant is made in this test, and video 101 arrives with opEnd 85 and no protected
        // stream info.
        val video = fetchVideo(viewModel, 101)
        assertEquals(101, video.playbackInfo.episodeId)
        assertEquals(85, video.playbackInfo.opEnd)
        assertNull(video.protectedStreamingInfo)
    }

    @Test fun playLogCarriesTheHeadersAndErrorCodesReachTheCallback() {
        // token is set on the class and accessKey on the injected singleton. Both must appear on
        // the PATCH, as "Token user1" and "key1".
        HeaderInterceptor.token = "user1"
        koin.get<HeaderInterceptor>().accessKey = "key1"
        val viewModel = koin.get<PlayerViewModel>()
        val codes = mutableListOf<String>()
        // send waits for a new error code when one is expected and for a new PATCH otherwise. Each
        // call therefore finishes before the next begins, and codes keeps the server's order.
        fun send(logId: Int, total: String, isEnd: Boolean, expectError: Boolean = true) {
            val errors = codes.size
            val patches = stub.requests("PATCH").size
            viewModel.sendPlayLog(logId, PlayLogParams(total, "00:00:30", isEnd)) { codes += it.code }
            waitFor { if (expectError) codes.size > errors else stub.requests("PATCH").size > patches }
        }

        val first = fetchVideo(viewModel, 101).playLogId
        send(first, "00:01:00", false, expectError = false)
        val patch = stub.requests("PATCH").last()
        assertEquals("Token user1", patch.headers["Authorization"])
        assertEquals("key1", patch.headers["User-access-key"])
        assertEquals("TeJava", patch.headers["Streamhub"])
        assertTrue(patch.headers["User-agent"]!!.startsWith("STREAMHUB_ANDROID_TV/2.1.10/"))
        assertEquals("""{"total_play_time":"00:01:00","play_end_offset":"00:00:30","is_end":false}""", patch.body)

        // The four expected codes come, in order, from these calls. The first is a total of 1:00,
        // and the second is 00:00:10 after 00:01:00 was accepted. The third is an end report on
        // log 101 after video 102 was fetched, and the fourth is a second end report on log 102.
        send(first, "1:00", false)
        send(first, "00:00:10", false)
        val second = fetchVideo(viewModel, 102).playLogId
        send(first, "00:02:00", true)
        send(second, "00:00:05", true, expectError = false)
        send(second, "00:00:06", true)
        assertEquals(listOf("TOTAL_PLAY_TIME_INVALID", "TOTAL_PLAY_TIME_DECREASED", "PLAYBACK_DEACTIVATED",
            "PLAYBACK_EXPIRED"), codes)
    }

    @Test fun playLogFlowCallsBackAfterTheAnswerWithOrWithoutContent() {
        val api = koin.get<RemoteApi>()
        // Delegates every call to the real API except updatePlayLog, which answers 204 with a null
        // body. This checks that a success with no content still reaches onSuccess.
        val noContent = object : RemoteApi by api {
            override suspend fun updatePlayLog(playLogId: Int, playLog: PlayLogParams) = Response.success<Unit>(204, null)
        }
        val calls = mutableListOf<String>()
        fun patch(apiService: RemoteApi, logId: Int) {
            // patchPlayLog returns a flow. Collecting it records the callback name and then the
            // class name of each emitted result. runCatching stops a thrown error from ending the
            // coroutine abnormally before done completes.
            val done = GlobalScope.launch {
                runCatching {
                    PlayerRepository(ApiClientHolder(apiService)).patchPlayLog(logId, PlayLogParams("00:00:01", "00:00:01", false),
                        { calls += "onSuccess" }, { calls += "onError" }).collect { calls += it.javaClass.simpleName }
                }
            }
            waitFor { done.isCompleted }
        }

        val logId = fetchVideo(koin.get(), 101).playLogId
        patch(noContent, logId)
        patch(api, logId)
        patch(api, logId + 1)
        // Both the 204 reply and a normal reply give onSuccess then Success. logId + 1, which no
        // fetched video issued, gives onError then Error.
        assertEquals(listOf("onSuccess", "Success", "onSuccess", "Success", "onError", "Error"), calls)
    }

    @Test fun adaptersEnforceRequiredAndOptionalFields() {
        // A bare Moshi is used, so Video and Episode must be read by their generated adapters.
        val moshi = Moshi.Builder().build()
        val videoAdapter = moshi.adapter(Video::class.java)
        // The fixture omits every nullable key except op_start, which is explicitly null. It also
        // adds an unknown key whose array value must be skipped.
        val video = """{"is_cartoon_network":true,"play_log_id":7,"products_info":{"point":0,"products":[]},
            "playback_info":{"episode_id":1,"episode_num":"1","action_time":0,"op_start":null},
            "public_streaming_info":{"thumbnail":"t"},"unknown":[1]}"""
        videoAdapter.fromJson(video)!!.let {
            assertEquals(7, it.playLogId)
            assertNull(it.protectedStreamingInfo)
            assertNull(it.playbackInfo.opStart)
            assertNull(it.publicStreamingInfo.dashPreviewUrl)
        }
        // Removing the required play_log_id or nulling the required thumbnail must each throw
        // JsonDataException.
        assertThrows(JsonDataException::class.java) { videoAdapter.fromJson(video.replace("\"play_log_id\":7,", "")) }
        assertThrows(JsonDataException::class.java) { videoAdapter.fromJson(video.replace("\"thumbnail\":\"t\"", "\"thumbnail\":null")) }

        val episodeAdapter = moshi.adapter(Episode::class.java)
        // The fixture nests products, episode_products and promotion lists, and leaves out
        // item_expire_datetime, which then reads as null.
        val episode = """{"id":1,"title":"t","episode_order":1,"has_preview":false,"in_app_download":false,
            "is_avod":false,"is_free":false,"is_viewing":false,"is_available":true,"products":[{"description":"d",
            "discount_expire_date":"x","discounted_price":0,"id":2,"is_adult":false,"is_rental":true,"name":"n",
            "price":100,"product_no":"p","product_type":"tvod","purchase_info":{},"rental_period":"7d",
            "sales_progress":"on"}],"episode_products":[{"id":3,"name":"n","list_price":900,"period":"7d",
            "promotion":[{"id":4,"name":"n","promotion_type":"sale","discounted_price":500}]}]}"""
        episodeAdapter.fromJson(episode)!!.let {
            assertEquals(100, it.products[0].price)
            assertEquals(900, it.episodeProducts!![0].listPrice)
            assertEquals("sale", it.episodeProducts!![0].promotion!![0].promotionType)
            assertNull(it.itemExpireDatetime)
        }
        // is_adult is required inside each product, so removing it from the nested object fails
        // the whole episode.
        assertThrows(JsonDataException::class.java) { episodeAdapter.fromJson(episode.replace("\"is_adult\":false,", "")) }
        assertThrows(JsonDataException::class.java) { episodeAdapter.fromJson(episode.replace("\"title\":\"t\"", "\"title\":null")) }
    }
}
