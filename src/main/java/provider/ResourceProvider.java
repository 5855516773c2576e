/*
 * Single-method interface for anything that can hand out a Resource.
 */
package provider;

import resource.Resource;

public interface ResourceProvider {
    Resource getResource();
}
