/*
 * Turns a Retrofit request value into a JSON RequestBody. The given Gson TypeAdapter writes UTF-8
 * text into an in-memory okio Buffer, and the bytes are labelled application/json; charset=UTF-8.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okio.Buffer
import okhttp3.RequestBody
import retrofit2.Converter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

internal class JsonBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    companion object {
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        val UTF_8: Charset = Charset.forName("UTF-8")
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the writer chain into the buffer. Reading before this could miss
        // characters still held by the writers.
        jsonWriter.close()

        // Drains the buffer into an immutable ByteString that backs the request body.
        val content = buffer.readByteString()
        return RequestBody.create(JSON_MEDIA_TYPE, content)
    }
}
