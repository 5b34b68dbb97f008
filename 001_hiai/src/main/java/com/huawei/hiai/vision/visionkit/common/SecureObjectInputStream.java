package com.huawei.hiai.vision.visionkit.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * 解序列化工具类，只反解序列化白名单内的Class<br>
 */
public class SecureObjectInputStream extends ObjectInputStream {
    private ArrayList<String> mResolveClassList;

    /**
     * 构造函数
     *
     * @param in inputStream
     * @param resolveList white class list<br>
     * @throws IOException IOException<br>
     */
    public SecureObjectInputStream(InputStream in, ArrayList<String> resolveList) throws IOException {
        super(in);
        this.mResolveClassList = resolveList;
    }

    /**
     * 构造函数
     *
     * @param resolveList white class list
     * @throws IOException      IOException
     * @throws SecurityException SecurityException
     */
    protected SecureObjectInputStream(ArrayList<String> resolveList) throws IOException, SecurityException {
        // Uses ObjectInputStream's no-stream constructor, which is meant for subclasses that
        // supply their own reading.
        this.mResolveClassList = resolveList;
    }

    /**
     * 只解析白名单内的类，其余类抛出异常
     *
     * @param desc ObjectStreamClass
     * @return class
     * @throws ClassNotFoundException ClassNotFoundException
     * @throws IOException            IOException<br>
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException, IOException {
        // Every class descriptor in the stream passes through here, including those of nested
        // fields. Array types arrive under binary names such as "[Ljava.lang.String;", so they
        // need their own entries.
        if (isClassInList(desc)) {
            return super.resolveClass(desc);
        } else {
            throw new ClassNotFoundException(desc.getName() + " not find!");
        }
    }

    private boolean isClassInList(ObjectStreamClass desc) {
        // A null or empty list rejects every class. Names must match exactly; there are no package
        // wildcards.
        if (mResolveClassList != null && mResolveClassList.size() > 0) {
            for (int i = 0, size = mResolveClassList.size(); i < size; i++) {
                if (desc.getName().equals(mResolveClassList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
