/*
 * Presents a file stored as numbered segment resources (baseName/0, baseName/1 and so on) as one
 * DataInput. The constructor measures segment 0 and opens it behind a ChunkedInputStream inside a
 * DataInputStream, and every read method delegates to that stream. seek turns an absolute position
 * into a segment and offset using the measured size, reopens a segment when needed and skips
 * forward by reading. openNextChunk and advance move chunkIndex and filePosition on as data is
 * consumed.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SegmentedInput implements DataInput {
	public InputStream current;
	public DataInputStream data;
	private int chunkSize;
	private long filePosition;
	public int chunkIndex;
	public ChunkedInputStream chunkStream;
	
	private final String baseName;
	
	public SegmentedInput(String fileName) throws IOException {
		this.baseName = fileName;
		// Segment 0 is read to the end only to measure it, and its length is taken as the size of
		// every segment.
		InputStream stream = Resources.INSTANCE.getResource(fileName+"/"+0);
        this.chunkSize=0;
        try {
        	long count;
        	byte buffer[]=new byte[1024];
            do {
                if ((count=stream.read(buffer)) > 0) {this.chunkSize +=count;}
            } while (count>0);
        } catch (IOException ex) {ex.printStackTrace();}
        try {stream.close();} 
        catch (IOException ex) {ex.printStackTrace();}
        try {
			this.filePosition=0;
			this.chunkIndex=0;
	        // Segment 0 is opened again because the measuring pass used up the first stream.
	        this.current = Resources.INSTANCE.getResource(fileName+"/"+0);
	        this.chunkStream=new ChunkedInputStream(this.current, this, this.chunkSize);
	        this.data =new DataInputStream(this.chunkStream);
		} catch (IOException ex) {ex.printStackTrace();}
	}
	
	public final void seek(long position) {
		if (position==this.filePosition) { return; }
		// With chunkSize 1000 and position 0, seek(2500) opens segment 2, sets filePosition to
		// 2000 and skips the remaining 500 bytes.
		int targetChunk = (int)(position/this.chunkSize);
		long delta = position-this.filePosition;
		try {
			//eventually change the source stream
			if (targetChunk!=this.chunkIndex || delta<0) {
		        if (this.current!=null) { this.current.close(); }
		        this.chunkIndex=targetChunk;
		        this.current = Resources.INSTANCE.getResource(this.baseName+'/'+targetChunk);
		        this.chunkStream.setStream(this.current);
		        delta=position%this.chunkSize;
				this.filePosition=position-delta;
			}
			//seek inside the current stream
			byte readBuffer[]=new byte[1024];
		    // Skips in 1024-byte reads while at least one buffer's worth remains, subtracting what
		    // each read returned, then reads the rest exactly.
		    while (true) {
		    	if (delta<readBuffer.length) {break;}
		        int readCount;
		        if ((readCount=readBytes(readBuffer)) > 0) {delta=delta-readCount;}
		    }
		    if (delta>0) {readFully(readBuffer, 0, (int) delta);}
		} catch (IOException ex) {ex.printStackTrace();}
	}
	
	public final int read() throws IOException { return this.data.read(); }
	public final int readBytes(byte b[]) throws IOException {return this.data.read(b);}
	private int readRange(byte b[], int off, int len) throws IOException { return this.data.read(b, off, len); }
	public final boolean readBoolean() throws IOException { return this.data.readBoolean(); }
	public final byte readByte() throws IOException { return this.data.readByte(); }
	public final char readChar() throws IOException { return this.data.readChar(); }
	public final void readFully(byte b[]) throws IOException { this.data.readFully(b); }
	public final void readFully(byte b[], int off, int len) throws IOException { this.data.readFully(b, off, len); }
	public final int readInt() throws IOException { return this.data.readInt(); }
	public final long readLong() throws IOException { return this.data.readLong(); }
	public final String readLine() throws IOException { return this.data.readLine(); }
	public final float readFloat() throws IOException { return this.data.readFloat(); }
	public final double readDouble() throws IOException { return this.data.readDouble(); }
	public final short readShort() throws IOException { return this.data.readShort(); }
	public final int readUnsignedByte() throws IOException { return this.data.readUnsignedByte(); }
	public final int readUnsignedShort() throws IOException { return this.data.readUnsignedShort(); }
	public final String readUTF() throws IOException { return this.data.readUTF(); }
	public final int skipBytes(int n) throws IOException { return this.data.skipBytes(n); }
	/**
	 * Only the recorded position moves here. seek trusts filePosition, which is changed only here
	 * and in seek, to match the bytes already read.
	 */
	public final void advance(long delta) { this.filePosition+=delta; }
	public final void close() throws IOException { this.data.close(); }

	/**Opens the next segment of the file, or returns null if it cannot be opened*/
	public final InputStream openNextChunk() {
		// The index moves on even when opening fails and null is returned.
		this.chunkIndex++;
		try { this.current = Resources.INSTANCE.getResource(this.baseName+'/'+this.chunkIndex); } 
		catch (IOException ex) {this.current=null;}
		return this.current;
	}
}
