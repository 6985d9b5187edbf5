/*
 * Declares the Retrofit endpoints for episode lists, play log updates and video lookup, each a
 * suspend call returning the raw Response so callers check the status themselves.
 */
package network.api

import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.model.PlayLogParams
import net.garrator.tvapp.gts.model.Video
import net.garrator.tvapp.gts.network.model.ListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface RemoteApi {
    /**
     * Retrofit leaves null latest, limit or offset arguments out of the query string.
     */
    @GET("/api/episodes/v2/list/")
    suspend fun getEpisodes(
        @Query("item_id") itemId: Int,
        @Query("latest") latest: Int?,
        @Query("limit") limit: Int?,
        @Query("offset") offset: Int?,
    ): Response<ListResponse<Episode>>

    @PATCH("/api/play_logs/{playLogId}/")
    suspend fun updatePlayLog(
        @Path("playLogId") playLogId: Int,
        @Body playLog: PlayLogParams,
    ): Response<Unit>

    /**
     * The device query is fixed in the path; only episodeId varies per call.
     */
    @GET("/api/episodes/v2/{episodeId}/video/?device=androidTV")
    suspend fun getVideo(
        @Path("episodeId") episodeId: Int,
    ): Response<Video>
}
