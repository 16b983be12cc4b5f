package unnamed;

/**
 * Unchecked, so SeekableBuffer can turn IOException into it without throws clauses.
 */
final class BufferException extends RuntimeException {
	/**
	 * @param message The exception message.
	 */
	public BufferException(String message) { super(message); }
}
