/*
 * Implements DataInput over a stream, but reads multi-byte numbers little-endian. readShort,
 * readChar, readUnsignedShort, readInt and readLong fill a shared buffer with readFully and
 * assemble the bytes low byte first; readFloat and readDouble reuse the int and long bit patterns.
 * Single-byte reads, readLine, readUTF and skipBytes go straight to DataInputStream, so readUTF
 * still expects its big-endian length prefix. The buffer is reused on every call, so concurrent
 * reads on one instance would overwrite each other's bytes.
 */
package com.talratia.otrf.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianDataInput implements DataInput {
    /**
     * Scratch space of 8 bytes, enough for a long.
     */
    public byte[] buffer;
    public DataInputStream stream;

    public LittleEndianDataInput(InputStream inputStream) {
        this.stream = new DataInputStream(inputStream);
        this.buffer = new byte[8];
    }

    @Override
    public final boolean readBoolean() throws IOException {
        return this.stream.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        return this.stream.readByte();
    }

    @Override
    public final char readChar() throws IOException {
        // readFully throws EOFException if fewer bytes remain.
        this.stream.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // Bytes 0x34, 0x12 give the char 0x1234.
        return (char) (((bytes[1] & 255) << 8) | (bytes[0] & 255));
    }

    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final void readFully(byte[] bytes) throws IOException {
        this.stream.readFully(bytes, 0, bytes.length);
    }

    @Override
    public final void readFully(byte[] bytes, int offset, int length) throws IOException {
        this.stream.readFully(bytes, offset, length);
    }

    @Override
    public final int readInt() throws IOException {
        this.stream.readFully(this.buffer, 0, 4);
        byte[] bytes = this.buffer;
        // The top byte is left unmasked so its sign lands in bit 31; the others are masked with
        // 255 to stop sign extension. Bytes FF 00 00 00 give 255.
        return (bytes[3] << 24) | ((bytes[2] & 255) << 16) | ((bytes[1] & 255) << 8) | (bytes[0] & 255);
    }

    @Override
    @Deprecated
    public final String readLine() throws IOException {
        return this.stream.readLine();
    }

    @Override
    public final long readLong() throws IOException {
        this.stream.readFully(this.buffer, 0, 8);
        byte[] bytes = this.buffer;
        // As with readInt, only the highest byte keeps its sign.
        return (((long) bytes[7]) << 56)
                | ((((long) bytes[6]) & 255 ) << 48)
                | ((((long) bytes[5]) & 255) << 40)
                | ((((long) bytes[4]) & 255) << 32)
                | ((((long) bytes[3]) & 255) << 24)
                | ((((long) bytes[2]) & 255) << 16)
                | ((((long) bytes[1]) & 255) << 8)
                | (((long) bytes[0]) & 255);
    }

    @Override
    public final short readShort() throws IOException {
        this.stream.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // The cast keeps the sign: bytes FF FF give -1.
        return (short) (((bytes[1] & 255) << 8) | (bytes[0] & 255));
    }

    @Override
    public final String readUTF() throws IOException {
        return this.stream.readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        return this.stream.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.stream.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // No cast, so bytes FF FF give 65535 rather than -1.
        return ((bytes[1] & 255) << 8) | (bytes[0] & 255);
    }

    @Override
    public final int skipBytes(int count) throws IOException {
        return this.stream.skipBytes(count);
    }
}
