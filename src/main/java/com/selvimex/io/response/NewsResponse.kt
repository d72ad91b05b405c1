/*
 * Carries a news list plus the same ad flag and nullable ad shape used by the competition
 * response.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Ad
import com.selvimex.models.News
import java.util.ArrayList

data class NewsResponse(@SerializedName("noticias") val news: ArrayList<News>,
                        @SerializedName("mostrar_anuncio") val showAd: Boolean,
                        @SerializedName("anuncio") val ad: Ad?)
