/* placeholder: the page's script is served by the find server */
