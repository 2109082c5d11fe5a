/*
 * Reads the signing certificates of an installed package from PackageManager, parses each into an
 * X509Certificate, and logs its details and fingerprints. It also decides whether the package
 * shares its first signer with the platform package "android". printAppSignatures produces the
 * full listing through getAppSignatures, getX509Certificate and getFingerprint. isSystemSigned
 * takes a separate path that reduces each side to a colon-separated upper-case SHA-1 string and
 * compares the two strings. The object keeps no state besides its log tag, so its methods can be
 * called in any order.
 */
package com.galtator.appmarket.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object SignatureUtils {
    private const val TAG = "SignatureUtils"
    
    /**
     * 打印应用签名信息
     * @param context 上下文
     * @param packageName 应用包名
     */
    fun printAppSignatures(context: Context, packageName: String) {
        // Any exception from the lookup or the parsing, such as an unknown package name, is caught
        // below and logged, so this method never throws.
        try {
            val signatures = getAppSignatures(context, packageName)
            if (signatures.isEmpty()) {
                Log.d(TAG, "应用 $packageName 没有签名信息")
                return
            }
            
            Log.d(TAG, "应用 $packageName 的签名信息:")
            // isSystemSigned inside the loop looks up both packages again on each pass and
            // compares only their first signers, so every certificate of one package logs the same
            // result.
            signatures.forEachIndexed { index, cert ->
                Log.d(TAG, "\n--- 签名证书 #${index + 1} ---")
                Log.d(TAG, "证书主体: ${cert.subjectDN}")
                Log.d(TAG, "证书颁发者: ${cert.issuerDN}")
                Log.d(TAG, "证书有效期: ${cert.notBefore} 至 ${cert.notAfter}")
                Log.d(TAG, "证书序列号: ${cert.serialNumber}")
                Log.d(TAG, "证书版本: ${cert.version}")
                Log.d(TAG, "SHA1 指纹: ${getFingerprint(cert, "SHA-1")}")
                Log.d(TAG, "SHA256 指纹: ${getFingerprint(cert, "SHA-256")}")
                Log.d(TAG, "MD5 指纹: ${getFingerprint(cert, "MD5")}")
                Log.d(TAG, "是否为系统签名: ${isSystemSigned(context, packageName)}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取应用签名信息失败: ${e.message}", e)
        }
    }
    
    /**
     * 获取应用签名证书
     * @param context 上下文
     * @param packageName 应用包名
     * @return 签名证书列表
     */
    private fun getAppSignatures(context: Context, packageName: String): List<X509Certificate> {
        // From API 28 (P) the signing data is in signingInfo, while earlier releases fill only the
        // deprecated signatures array, so the flag requested here must match the branch that reads
        // the data below.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        }
        
        val certificates = mutableListOf<X509Certificate>()
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = packageInfo.signingInfo
            // With several signers the current signer set is listed; with one signer its history
            // is listed, which holds more than one certificate when the key has been rotated.
            val signatures = if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
            
            signatures.forEach { signature ->
                val cert = getX509Certificate(signature.toByteArray())
                certificates.add(cert)
            }
        } else {
            // signatures may be null here, in which case the ?. skips the loop and an empty list
            // is returned.
            @Suppress("DEPRECATION")
            packageInfo.signatures?.forEach { signature ->
                val cert = getX509Certificate(signature.toByteArray())
                certificates.add(cert)
            }
        }
        
        return certificates
    }
    
    /**
     * 获取 X509 证书
     * @param certBytes 证书字节数组
     * @return X509Certificate
     */
    private fun getX509Certificate(certBytes: ByteArray): X509Certificate {
        // A new factory is obtained on every call; bytes that do not form a certificate make
        // generateCertificate throw a CertificateException.
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificate = certificateFactory
            .generateCertificate(ByteArrayInputStream(certBytes))
        // The cast throws ClassCastException if the factory returns another Certificate type.
        return certificate as X509Certificate
    }
    
    /**
     * 获取证书指纹
     * @param cert X509 证书
     * @param algorithm 指纹算法
     * @return 指纹字符串
     */
    private fun getFingerprint(cert: X509Certificate, algorithm: String): String {
        return try {
            val md = MessageDigest.getInstance(algorithm)
            val digest = md.digest(cert.encoded)
            // The hex string is split into pairs and joined with colons, so digest bytes 0x0A and
            // 0xFF become "0aff", then "0AFF", then "0A:FF". A failure returns an explanatory
            // string in place of the fingerprint instead of throwing, so one unusable algorithm
            // does not stop the listing.
            bytesToHex(digest).chunked(2).joinToString(":")
        } catch (e: Exception) {
            "无法计算 $algorithm 指纹: ${e.message}"
        }
    }
    
    /**
     * 将字节数组转换为十六进制字符串
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (byte in bytes) {
            // The Byte is boxed as java.lang.Byte, so Formatter prints a negative value as its
            // unsigned byte: -1 gives "ff", not "ffffffff". %02 pads 10 to "0a".
            sb.append(String.format("%02x", byte))
        }
        // The whole string is upper-cased once here, and both fingerprint helpers depend on this,
        // so the strings that isSystemSigned compares share the same case.
        return sb.toString().uppercase()
    }
    
    /**
     * 判断应用是否为系统签名
     * @param context 上下文
     * @param packageName 应用包名
     * @return 是否为系统签名
     */
    fun isSystemSigned(context: Context, packageName: String): Boolean {
        // 获取系统的签名证书
        val systemCert = getSystemCertificateSHA1(context) ?: return false
        
        // 获取目标应用的签名证书
        val appCert = getAppSignatureSHA1(context, packageName) ?: return false
        
        // 打印证书信息
        Log.d(TAG, "系统签名: $systemCert")
        // If either lookup fails or finds no signer, the method has already returned false above,
        // so a missing package reads as not system-signed rather than as an error.
        Log.d(TAG, "目标应用签名: $appCert")
        
        // 比较证书
        return systemCert == appCert
    }
    
    /**
     * 获取系统的签名证书 (SHA1)
     * @param context 上下文
     * @return 系统签名证书的 SHA1 指纹
     */
    private fun getSystemCertificateSHA1(context: Context): String? {
        return try {
            // "android" is the package name of the platform framework, so its first signer is
            // taken as the system signing certificate.
            val packageInfo = context.packageManager.getPackageInfo(
                "android", 
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageManager.GET_SIGNING_CERTIFICATES
                } else {
                    @Suppress("DEPRECATION")
                    PackageManager.GET_SIGNATURES
                }
            )
            
            // Unlike getAppSignatureSHA1, this branch always reads apkContentsSigners and never
            // the rotation history.
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }
            
            // Only the first signer is fingerprinted; any further signers are ignored.
            if (signatures.isNotEmpty()) {
                val cert = getX509Certificate(signatures[0].toByteArray())
                getSHA1Fingerprint(cert)
            } else {
                null
            }
        } catch (e: Exception) {
            // Every failure, including a missing package or certificate, collapses to null, which
            // isSystemSigned turns into false.
            Log.e(TAG, "获取系统证书失败: ${e.message}")
            null
        }
    }
    
    /**
     * 获取应用的签名证书 (SHA1)
     * @param context 上下文
     * @param packageName 应用包名
     * @return 应用签名证书的 SHA1 指纹
     */
    private fun getAppSignatureSHA1(context: Context, packageName: String): String? {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }
            
            // Signers are chosen the same way as in getAppSignatures, so element 0 here is the
            // first certificate that method would list.
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo = packageInfo.signingInfo
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }
            
            if (signatures.isNotEmpty()) {
                val cert = getX509Certificate(signatures[0].toByteArray())
                getSHA1Fingerprint(cert)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取应用签名失败: ${e.message}")
            null
        }
    }
    
    /**
     * 获取证书的 SHA1 指纹
     * @param cert X509 证书
     * @return SHA1 指纹字符串
     */
    private fun getSHA1Fingerprint(cert: X509Certificate): String {
        // Produces the same format as getFingerprint but has no try, so digest or encoding errors
        // propagate to the catch blocks of its callers.
        val md = MessageDigest.getInstance("SHA-1")
        val digest = md.digest(cert.encoded)
        return bytesToHex(digest).chunked(2).joinToString(":")
    }
}
