/*
 * Warms an EhCache cache at startup by reading every key back through get, touching each entry.
 * The factory returns a fresh instance of itself as the loader, and isAsynchronous returning true
 * lets the cache run load in the background. Any exception during the walk is printed and
 * swallowed, so load itself never throws.
 */
package com.hcl.ds.data;

import java.util.Properties;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.bootstrap.BootstrapCacheLoader;
import net.sf.ehcache.bootstrap.BootstrapCacheLoaderFactory;

/**
 * Custom Bootstrap Cache Loader Factory for EhCache framework. Loads contents of cache by reading every key.
 */
public class CustomBootstrapCacheLoaderFactory extends BootstrapCacheLoaderFactory implements BootstrapCacheLoader
{

    @Override
    public BootstrapCacheLoader createBootstrapCacheLoader(Properties properties)
    {
        return new CustomBootstrapCacheLoaderFactory();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public boolean isAsynchronous()
    {
        return true;
    }

    @Override
    public void load(Ehcache cache) throws CacheException
    {

        try
        {
            // getKeys is read once up front, so an entry that is removed during the loop just
            // makes that get return null.
            for (Object key : cache.getKeys())
            {
                cache.get(key);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
