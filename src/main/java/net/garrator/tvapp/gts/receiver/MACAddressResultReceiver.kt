/*
 * Turns a MAC check result broadcast into a launch of the web view screen. Every incoming extra is
 * copied into a JSON object, and MAC_ADDRESS is then overwritten with a decrypted and reformatted
 * value. The JSON text goes to WebViewActivity as EXTRA_TEXT.
 */
package net.garrator.tvapp.gts.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class MACAddressResultReceiver : BroadcastReceiver() {

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * During this time you can use the other methods on BroadcastReceiver to view/modify the current result values.
     * The function is called on the main thread and should return as quickly as possible.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val data = JSONObject()

        // extras
        intent?.extras?.let {
            for (key in it.keySet()) {
                val value = it.get(key)
                data.put(key, JSONObject.wrap(value))
            }
        }

        // MAC Address
        intent?.let {
            val checkResult = it.getStringExtra("CHECK_RESULT")
            val encEnabled = it.getStringExtra("ENC_ENABLE")

            var macAddress = it.getStringExtra("MAC_ADDRESS")

            // Decryption runs only when both flags are exactly the string "1"; otherwise the extra
            // is treated as plain text and only reformatted below.
            if (checkResult == "1" && encEnabled == "1") {
                try {
                    // 암호화된 MAC 주소
                    val encryptedData = Base64.decode(macAddress, Base64.DEFAULT)

                    // Cipher 를 생성한다.
                    val ivKey = "ijklmnopqrstuvwx".toByteArray(Charset.forName("UTF-8"))
                    val secretKeySpec = SecretKeySpec("YOUR_AES_256_KEY".toByteArray(Charset.forName("UTF-8")), "AES")
                    val ivParameterSpec = IvParameterSpec(ivKey)
                    // AES/CBC with PKCS5 padding needs the decoded bytes to be whole 16-byte
                    // blocks and the same IV the sender used, or doFinal throws.
                    val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

                    // 암호화 디코딩을 위해 보안키로 Cipher 를 설정하며, AES IV를 설정한다.
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

                    // 갱신된 데이터를 추출한다.
                    macAddress = String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Any decoding or decryption failure clears the address, so ciphertext never
                    // reaches the web view.
                    macAddress = null
                }
            }

            // Formats the address as colon-separated pairs of upper-case characters
            if (macAddress != null) {
                // Example: "a1.b2.c3.d4.e5.f6" becomes "A1B2C3D4E5F6", then "A1:B2:C3:D4:E5:F6".
                macAddress = macAddress.uppercase(Locale.getDefault()).replace(".", "").chunked(2).joinToString(":")
            }

            // Putting null removes the key, so after a failure the copied MAC_ADDRESS extra is
            // gone from the JSON entirely.
            data.put("MAC_ADDRESS", macAddress)
        }

        // Intent
        val intent = Intent("net.garrator.tvapp.gts.receiver.mac_address").apply {
            setClassName("net.garrator.tvapp.gts", "net.garrator.tvapp.gts.ui.webview.WebViewActivity")
            putExtra(Intent.EXTRA_TEXT, data.toString())
            // NEW_TASK is required when starting an activity from a receiver's context. SINGLE_TOP
            // lets a WebViewActivity already on top take the intent instead of stacking a copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context?.startActivity(intent)
    }

}
