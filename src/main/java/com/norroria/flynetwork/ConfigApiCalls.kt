/*
 * Holds the single suspending license lookup, which sends the key as the licenseKey query
 * parameter to license/details and returns the wrapped Response.
 */
package com.norroria.flynetwork

import com.norroria.flynetwork.model.licensedetails.LicenseDetailResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApiCalls {
    @GET(EndPoints.LICENSE_DETAILS)
    suspend fun getLicenseConfigDetails(@Query("licenseKey") licenseKey: String?): Response<LicenseDetailResponse>

}
