/*
 * Builds the read-only description of one plugin from an extension app's content-provider info and
 * package info. The constructor starts from package-level values and defaults, lets the provider
 * meta-data and then an optional JSON string under the "config" key override them, and then copies
 * the results into final fields. The plugin name comes from the provider authority, and the
 * constructor throws if the authority does not carry the expected prefix. Equality and hashing use
 * only the version, authority, package and name, so two configs that differ only in description,
 * priority or flags count as equal.
 */
package com.android.server.dexguard.plugin.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.server.dexguard.DGLog;
import com.android.server.dexguard.utils.InvokerHelper;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 插件信息
 */
public class PluginConfig {
    private static final String TAG = "PluginConfig";
    public final ProviderInfo providerInfo;
    public final PackageInfo packageInfo;
    /**
     * 插件信息所在的app的 apkFile
     */
    public final File apk;
    /**
     * 是否是系统应用
     */
    public final boolean isSystemApp;
    /**
     * 是否是系统更新版本(即系统应用覆盖更新版本)
     */
    public final boolean isSystemUpdate;
    /**
     * 扩展插件的app的包名
     */
    public final String pkg;
    /**
     * 扩展插件的app的安装或更新时间
     */
    public final long pkgUpdateTime;
    /**
     * 扩展插件的基本信息 在扩展插件的 AndroidManifest 文件中获取
     */
    public final Bundle metaData;
    /**
     * 扩展插件名称
     */
    public final String name;
    /**
     * 扩展插件的版本
     */
    public final long version;
    /**
     * 扩展插件的版本名称
     */
    public final String versionName;
    /**
     * 扩展插件的协议版本
     */
    public final long minProtocolVersion;
    /**
     * 扩展插件的描述
     */
    public final String description;
    /**
     * 扩展插件的作者
     */
    public final String owner;
    /**
     * 该扩展插件是否是自启动插件
     */
    public final boolean persistent;
    /**
     * 该扩展插件是否是配置文件
     */
    public final boolean isConfig;
    /**
     * 执行该扩展插件的优先级
     */
    public final int priority;
    /**
     * 访问该插件是否重点关注 异常信息
     */
    public final boolean isCritical;
    /**
     * 该关注插件的超时时间
     */
    public final long criticalTimeout;
    /**
     * 该扩展插件对应的 class name
     */
    public final String pluginClassName;

    /**
     * @param providerInfo ContentProvider ProviderInfo in extensions app
     * @param packageInfo  extensions app
     */
    public PluginConfig(ProviderInfo providerInfo, PackageInfo packageInfo) {
        this.providerInfo = providerInfo;
        this.packageInfo = packageInfo;
        // The APK path is the installed package's sourceDir, so it points at the currently
        // installed copy, which may be an update over a system image.
        this.apk = new File(packageInfo.applicationInfo.sourceDir);
        // These locals hold the defaults used when no JSON config is present or when parsing
        // fails: persistent true, no class name, protocol 0, priority 0, and criticalTimeout -1.
        boolean persistent = true;
        String description = null;
        String owner = null;
        long minProtocolVersion = 0;
        String pluginClassName = null;
        boolean isConfig = false;
        int priority = 0;
        boolean isCritical = false;
        long criticalTimeout = -1;
        this.isSystemApp = (this.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        this.isSystemUpdate = (this.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        this.pkg = providerInfo.packageName;
        // The later of the first-install and last-update times; for a never-updated app both are
        // normally equal, so either one is returned.
        this.pkgUpdateTime = Long.max(packageInfo.firstInstallTime, packageInfo.lastUpdateTime);
        // An empty Bundle replaces missing meta-data so the lookups below never run on null.
        this.metaData = providerInfo.metaData != null ? providerInfo.metaData : new Bundle();
        // The package's own version is only the starting value; a "versionCode" entry in the JSON
        // config replaces it.
        long version = packageInfo.versionCode;
        String versionName = packageInfo.versionName;
        // Meta-data "persistent" is read first and then passed as the fallback to the JSON
        // "persistent", so JSON wins when both are set.
        persistent = InvokerHelper.getBoolean(metaData, "persistent", persistent);
        try {
            String config = metaData.getString("config");
            // With no "config" entry, all values keep the package or default values set above.
            if (config != null) {
                JSONObject configJson = new JSONObject(config);
                pluginClassName = configJson.optString("class", pluginClassName);
                minProtocolVersion = configJson.optLong("minProtocolVersion", minProtocolVersion);
                version = configJson.optLong("versionCode", version);
                versionName = configJson.optString("versionName", versionName);
                description = configJson.optString("description", description);
                owner = configJson.optString("owner", owner);
                persistent = configJson.optBoolean("persistent", persistent);
                // These four keys use literal fallbacks that match the defaults declared above.
                isConfig = configJson.optBoolean("isConfig", false);
                priority = configJson.optInt("priority", 0);
                isCritical = configJson.optBoolean("isCritical", false);
                criticalTimeout = configJson.optLong("criticalTimeout", -1);
            }
        } catch (Throwable e) {
            // A malformed config is only logged; the JSONObject constructor throws before any opt
            // call runs, so every value keeps its pre-JSON default.
            DGLog.e(TAG, "resolveConfig() failed!", e);
        }
        // The final fields are assigned after the try block, so each one gets exactly one
        // assignment whether or not parsing succeeded.
        this.pluginClassName = pluginClassName;
        this.minProtocolVersion = minProtocolVersion;
        this.version = version;
        this.versionName = versionName;
        this.description = description;
        this.owner = owner;
        this.persistent = persistent;
        this.isConfig = isConfig;
        this.priority = priority;
        this.isCritical = isCritical;
        this.criticalTimeout = criticalTimeout;

        String authority = providerInfo.authority;
        // Example: pkg "a.b" with authority "a.b.plugin.x" gives name "x"; an authority from
        // another package or without ".plugin." is rejected.
        String prefix = pkg + ".plugin.";
        if (!TextUtils.isEmpty(authority) && authority.startsWith(prefix)) {
            String s = authority.substring(prefix.length());
            // The authority "a.b.plugin." matches the prefix but leaves nothing after it, so it is
            // rejected here.
            if (TextUtils.isEmpty(s)) {
                throw new RuntimeException("invalid pluginName: " + s);
            }
            this.name = s;
        } else {
            // A null or empty authority also ends up here, which means every constructed instance
            // has a non-empty authority.
            throw new RuntimeException("invalid plugin provider authority: " + authority);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PluginConfig config = (PluginConfig) o;
        // Version takes part in equality, so a reinstall with a higher version produces a config
        // that no longer equals the old one.
        return version == config.version &&
                this.providerInfo.authority.equals(config.providerInfo.authority) &&
                TextUtils.equals(pkg, config.pkg) &&
                TextUtils.equals(name, config.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, which keeps the two consistent.
        return Objects.hash(pkg, providerInfo.authority, name, version);
    }

    public String getPluginClassName(String className) {
        // The caller's class name is the fallback whenever the JSON config gave no "class" or gave
        // an empty one.
        if (TextUtils.isEmpty(pluginClassName)) {
            return className;
        }
        return pluginClassName;
    }

    @Override
    public String toString() {
        // "version" shows the effective plugin version, which may come from the JSON, while
        // "pkgVersion" shows the package's own name and code.
        return String.format("PluginConfig[ name = %s" +
                        ", version = %s" +
                        ", minProtocolVersion = %d" +
                        ", pkg = %s" +
                        ", apk = %s" +
                        "pkgVersion = %s(%d)" +
                        ", pkgUpdateTime = %d" +
                        ", persistent = %b" +
                        ", isConfig = %b" +
                        ",isCritical = %b" +
                        ", criticalTimeout = %d ms" +
                        ", description = %s" +
                        ", owner = %s" +
                        ", metaData = %s ]",
                name,
                version,
                minProtocolVersion,
                pkg,
                apk,
                packageInfo.versionName,
                packageInfo.versionCode,
                pkgUpdateTime,
                persistent,
                isConfig,
                isCritical,
                criticalTimeout,
                description,
                owner,
                metaData);
    }

}
