/*
 * Decodes one MessagePack map into plain Java objects: a HashMap with string keys whose values
 * convertValue turns recursively into null, String, Boolean, Double, ArrayList or nested HashMap.
 * MsgpackReader passes it to Unpacker.read; both write methods emit nothing.
 */
package com.telbero.android.lib.core.network.socket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.msgpack.packer.Packer;
import org.msgpack.template.Template;
import org.msgpack.template.Templates;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;
import org.msgpack.unpacker.Unpacker;

public class MsgpackMapTemplate implements Template {

    /**
     * Every integer is read as a BigInteger and returned as a Double, so values above 2^53 are
     * rounded, e.g. 9007199254740993 becomes 9007199254740992.0.
     */
    private static Object convertValue(Value v) throws IOException {

        Object ret;

        Converter cnv = new Converter(v);

        if (v.isNilValue()) {
            ret = null;
        } else if (v.isRawValue()) {
            v.asRawValue();
            ret = cnv.read(Templates.TString);

        } else if (v.isBooleanValue()) {
            ret = cnv.read(Templates.TBoolean);

        } else if (v.isIntegerValue()) {
            v.asIntegerValue();
            ret = cnv.read(Templates.TBigInteger).doubleValue();

        } else if (v.isFloatValue()) {
            v.asFloatValue();
            ret = cnv.read(Templates.TDouble);

        } else if (v.isArrayValue()) {

            ArrayValue array = v.asArrayValue();

            ArrayList<Object> a = new ArrayList<Object>(array.size());

            Iterator<Value> iter = array.iterator();
            while (iter.hasNext()) {
                a.add(convertValue(iter.next()));
            }
            ret = a;

        } else if (v.isMapValue()) {
            MapValue map = v.asMapValue();
            HashMap<String, Object> m = new HashMap<String, Object>();
            Iterator<Value> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Value key = iter.next();
                // Keys are converted like values and cast to String, so an integer key, which
                // becomes a Double, throws ClassCastException.
                m.put((String) (convertValue(key)), convertValue(map.get(key)));
            }
            ret = m;
        } else {
            // Any other value type stops decoding with an unchecked exception.
            throw new RuntimeException("fatal error");
        }
        return ret;
    }

    @Override
    public Object read(Unpacker u, Object to) throws IOException {
        @SuppressWarnings("unused") ResponseData r;
        if (to == null) {
            r = new ResponseData();
        }

        Map<String, Object> data = new HashMap<String, Object>(); 

        // readMapBegin returns the entry count; each key is read as a string and each value as a
        // generic Value before conversion.
        int size = u.readMapBegin();

        for (int i = 0; i < size; i++) {
            data.put(u.read(Templates.TString), convertValue(u.readValue()));
        }
        u.readMapEnd();
        
        return data;
    }

    @Override
    public void write(Packer pk, Object v) {
        // nothing to do
    }

    @SuppressWarnings("unused")
    @Override
    public Object read(Unpacker u, Object to, boolean required) throws IOException {
        Object rc; 

        
        // With required false, a nil in the stream is consumed and gives null instead of a map;
        // otherwise the map is read as in the two-argument read.
        if (required || u.trySkipNil() == false) {

            @SuppressWarnings("unused") ResponseData r;
            if (to == null) {
                r = new ResponseData();
            }

            Map<String, Object> data = new HashMap<String, Object>();
            
            int size = u.readMapBegin();
            
            for (int i = 0; i < size; i++) {
                data.put(u.read(Templates.TString), convertValue(u.readValue()));
            }
            u.readMapEnd();
            
            rc = data;
        } else {
            rc = null;
        }
        return rc;
    }

    @Override
    public void write(Packer pk, Object v, boolean required) {
        // nothing to do
    }
}
