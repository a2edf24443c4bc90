package norterex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The part of libcurl that tells its version.
 */
interface CurlLibrary extends Library {
	Pointer curl_version_info(int age);
}
