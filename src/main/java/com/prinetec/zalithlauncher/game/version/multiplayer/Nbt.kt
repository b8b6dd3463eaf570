package com.prinetec.zalithlauncher.game.version.multiplayer

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * The uncompressed NBT format as `servers.dat` uses it: compounds (LinkedHashMap), lists
 * (List), strings and bytes. The file is one unnamed root compound.
 */
internal object Nbt {
    private const val END = 0
    private const val BYTE = 1
    private const val STRING = 8
    private const val LIST = 9
    private const val COMPOUND = 10

    fun readRoot(input: DataInputStream): Map<String, Any> {
        val type = input.readUnsignedByte()
        if (type != COMPOUND) throw IOException("NBT root is not a compound (type $type)")
        input.readUTF()
        @Suppress("UNCHECKED_CAST")
        return readPayload(input, COMPOUND) as Map<String, Any>
    }

    fun writeRoot(output: DataOutputStream, root: Map<String, Any>) {
        output.writeByte(COMPOUND)
        output.writeUTF("")
        writePayload(output, root)
    }

    private fun readPayload(input: DataInputStream, type: Int): Any = when (type) {
        BYTE -> input.readByte()
        STRING -> input.readUTF()
        LIST -> {
            val elementType = input.readUnsignedByte()
            List(input.readInt()) { readPayload(input, elementType) }
        }
        COMPOUND -> LinkedHashMap<String, Any>().apply {
            while (true) {
                val t = input.readUnsignedByte()
                if (t == END) break
                val name = input.readUTF()
                put(name, readPayload(input, t))
            }
        }
        else -> throw IOException("unsupported NBT tag type $type")
    }

    private fun typeOf(value: Any): Int = when (value) {
        is Byte -> BYTE
        is String -> STRING
        is List<*> -> LIST
        is Map<*, *> -> COMPOUND
        else -> throw IOException("no NBT tag for ${value::class.java}")
    }

    private fun writePayload(output: DataOutputStream, value: Any) {
        when (value) {
            is Byte -> output.writeByte(value.toInt())
            is String -> output.writeUTF(value)
            is List<*> -> {
                output.writeByte(value.firstOrNull()?.let { typeOf(it) } ?: END)
                output.writeInt(value.size)
                value.forEach { writePayload(output, it!!) }
            }
            is Map<*, *> -> {
                for ((name, tag) in value) {
                    output.writeByte(typeOf(tag!!))
                    output.writeUTF(name as String)
                    writePayload(output, tag)
                }
                output.writeByte(END)
            }
            else -> throw IOException("no NBT tag for ${value::class.java}")
        }
    }
}
