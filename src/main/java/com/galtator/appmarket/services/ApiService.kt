/*
 * Declares the server's HTTP endpoints as Retrofit suspend functions: market categories, user and
 * pinned apps, hot-search keywords, installing an app onto a device, update checks, running a
 * command, and reading a channel switch by padCode. Every endpoint wraps its payload in
 * BaseResponse. ServiceManager creates the implementation, and httpCall runs these calls on the IO
 * dispatcher.
 */
package com.galtator.appmarket.services

import com.galtator.appmarket.services.vo.AppImageInstallRequest
import com.galtator.appmarket.services.vo.GetAppChannelSwitchVo
import com.galtator.appmarket.services.vo.ListMarketReq
import com.galtator.appmarket.services.vo.ListMarketResp
import com.galtator.appmarket.services.vo.ListUserAppTopReq
import com.galtator.appmarket.services.vo.RunCommandRequest
import com.galtator.appmarket.services.vo.RunCommandResponse
import com.galtator.appmarket.update.CheckUpdateReq
import com.galtator.appmarket.update.CheckUpdateResp

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each path starts with a slash, so Retrofit resolves it against the base URL's host and drops any
 * path segment the base URL carries. Bodies are serialized to JSON by the Gson converter, and
 * padCode travels as a query parameter.
 */
interface ApiService {
    /**
     * 查询应用市场的分类和排列
     */
    @POST("/elfcloud/api/appMarket/listMarket")
    suspend fun listMarket(@Body() request: ListMarketReq): BaseResponse<List<ListMarketResp>>

    /**
     * 查询用户应用和置顶应用
     */
    @POST("/elfcloud/api/appMarket/listUserAppTop")
    suspend fun listUserAppTop(@Body() request: ListUserAppTopReq): BaseResponse<List<ListMarketResp>>

    /**
     * 应用市场-获取搜索关键字
     */
    @GET("/elfcloud/api/appMarket/hotSearch")
    suspend fun hotSearch(): BaseResponse<List<String>>

    /**
     * 安装应用到指定设备
     */
    @POST("/elfcloud/api/padManage/appImageInstall")
    suspend fun appImageInstall(@Body() request: AppImageInstallRequest): BaseResponse<Any>

    /**
     * 检查更新
     */
    @POST("/elfcloud/api/coreApp/checkUpdateInfo")
    suspend fun checkUpdate(@Body() request: CheckUpdateReq): BaseResponse<CheckUpdateResp>

    /**
     * 执行命令
     */
    @POST("/elfcloud/api/volcano/runSyncCommand")
    suspend fun runCommand(@Body() request: RunCommandRequest): BaseResponse<RunCommandResponse>

    /**
     * 获取应用渠道开关
     */
    @GET("/elfcloud/api/root/manager/getAppChannelSwitch")
    suspend fun getAppChannelSwitch(@Query("padCode") padCode: String): BaseResponse<GetAppChannelSwitchVo>
}
