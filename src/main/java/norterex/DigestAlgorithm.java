/*
 * Pairs each supported hash algorithm with a four-byte name tag and the matching object-id
 * factory.
 */
package norterex;

enum DigestAlgorithm {
	
	SHA1(new byte[] {'s', 'h', 'a', '1'}, ObjectIdFactory.SHA1),
	SHA256(new byte[] {'s', '2', '5', '6'}, ObjectIdFactory.SHA256);

	final byte[] digestName;
	final ObjectIdFactory format;

	DigestAlgorithm(byte[] digestName, ObjectIdFactory format) {
		this.digestName = digestName;
		this.format = format;
	}
}
